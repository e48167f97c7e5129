/*
 * Scripts shared by the views (loaded by MainLayout).
 *
 * Native file and folder dialogs come from the desktop host (webtop mode), which offers
 *   window.electron.showOpenDialog(options)
 * with the options of Electron's dialog.showOpenDialog ({title, defaultPath, properties, filters})
 * and answers {canceled, filePaths} (or a promise of it). Without a host the user types the path
 * into a prompt.
 *
 * Each function always calls the server back, with an empty path when the user cancelled or the
 * dialog failed: the server enables the button that started it again on that call.
 */
(function () {

	function askHost(options) {
		if (window.electron && typeof window.electron.showOpenDialog === 'function') {
			return Promise.resolve(window.electron.showOpenDialog(options)).then(function (result) {
				if (!result) {
					return '';
				}
				if (typeof result === 'string') {
					return result;
				}
				if (result.canceled || !result.filePaths || result.filePaths.length === 0) {
					return '';
				}
				return result.filePaths[0];
			});
		}
		// no desktop host: ask for the path as text
		return Promise.resolve(window.prompt(options.title || '', options.defaultPath || '') || '');
	}

	function callServer(element, method, path) {
		if (element && element.$server && typeof element.$server[method] === 'function') {
			element.$server[method](path || '');
		} else {
			console.warn('shared-scripts: no server method ' + method + ' on', element);
		}
	}

	/**
	 * Lets the user choose the folder of the tax cases; calls back
	 * dialogEl.$server.setTaxCasesPath(path).
	 */
	window.selectTaxCasesPath = function (dialogEl, currentPath) {
		askHost({
			title: 'Ordner wählen',
			defaultPath: currentPath || undefined,
			properties: ['openDirectory', 'createDirectory']
		}).then(function (path) {
			callServer(dialogEl, 'setTaxCasesPath', path);
		}, function (error) {
			console.error('selectTaxCasesPath failed', error);
			callServer(dialogEl, 'setTaxCasesPath', '');
		});
	};

	/**
	 * Lets the user choose a case file to import; calls back
	 * componentEl.$server.importCaseFromPath(path).
	 *
	 * @param componentEl the case manager element
	 * @param defaultFolder the folder to start in (may be empty)
	 * @param fileTypeName the name of the file type in the filter
	 * @param extension the extension of case files, without the dot
	 */
	window.selectCaseForImport = function (componentEl, defaultFolder, fileTypeName, extension) {
		const filters = [];
		if (extension) {
			filters.push({ name: fileTypeName || extension, extensions: [extension] });
		}
		askHost({
			title: 'Steuerfall importieren',
			defaultPath: defaultFolder || undefined,
			properties: ['openFile'],
			filters: filters
		}).then(function (path) {
			callServer(componentEl, 'importCaseFromPath', path);
		}, function (error) {
			console.error('selectCaseForImport failed', error);
			callServer(componentEl, 'importCaseFromPath', '');
		});
	};
})();
