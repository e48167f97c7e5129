/*
 * Browser side of com.calbetra.component.unloadobserver.IFBeforeUnload.
 *
 * - A "beforeunload" of the page (reload, closed tab or browser) calls beforeUnload(false) on the
 *   server, which saves the open case.
 * - A close request of the desktop host (webtop mode) calls beforeUnload(true); the server may ask
 *   the user first and then answers with closeWindow(), which asks the host to close the window.
 *   The host reports its close request either through a callback registered with
 *   window.electron.onCloseWindowRequest(callback), when it offers that function, or by calling
 *   window.ifBeforeUnloadFromWebtop() itself.
 * - closeWindow() calls window.electron.sendCloseWindow() (the host closes the window), or, without
 *   a host, window.close().
 */
(function () {
	if (window.ifBeforeUnload) {
		return;
	}

	const elements = new Set();
	let closing = false;

	function connected() {
		const result = [];
		elements.forEach(function (element) {
			if (element.isConnected && element.$server) {
				result.push(element);
			} else if (!element.isConnected) {
				elements.delete(element);
			}
		});
		return result;
	}

	function notify(fromWebtop) {
		connected().forEach(function (element) {
			try {
				element.$server.beforeUnload(fromWebtop);
			} catch (e) {
				console.warn('if-beforeunload: server call failed', e);
			}
		});
	}

	window.addEventListener('beforeunload', function () {
		// a close that the server allowed has already been handled there
		if (!closing) {
			notify(false);
		}
	});

	window.ifBeforeUnloadFromWebtop = function () {
		if (connected().length === 0) {
			// nothing on the server to ask: let the host close
			window.ifBeforeUnload.closeWindow();
			return;
		}
		notify(true);
	};

	if (window.electron && typeof window.electron.onCloseWindowRequest === 'function') {
		window.electron.onCloseWindowRequest(window.ifBeforeUnloadFromWebtop);
	}

	window.ifBeforeUnload = {
		register: function (element) {
			elements.add(element);
		},
		closeWindow: function () {
			closing = true;
			if (window.electron && typeof window.electron.sendCloseWindow === 'function') {
				window.electron.sendCloseWindow();
			} else {
				window.close();
			}
			// still here (the host or the browser kept the window open): report later unloads again
			setTimeout(function () {
				closing = false;
			}, 3000);
		}
	};
})();
