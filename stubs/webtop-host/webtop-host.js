// Stand-in for the desktop host shell of webtop mode (window.electron: file/folder dialogs, window close, close and update).
/*
 * Load it into the program's page (http://localhost:8080/) after the stand-in server is started:
 * - browser console or bookmarklet:
 *     s=document.createElement('script');s.src='http://localhost:8090/webtop-host.js';document.head.appendChild(s)
 *   (the program's scripts registered before may have missed onCloseWindowRequest; the
 *   "Fenster schliessen" button then calls window.ifBeforeUnloadFromWebtop() itself)
 * - headless Chromium tests: start with --remote-debugging-port and send
 *   Page.addScriptToEvaluateOnNewDocument with this file's text as "source" before opening the page.
 * A real host (window.electron already defined) is left alone.
 */
(function () {
	if (window.electron) {
		return;
	}

	const closeRequestCallbacks = [];

	function whenBody(fn) {
		if (document.body) {
			fn();
		} else {
			document.addEventListener('DOMContentLoaded', fn, { once: true });
		}
	}

	function overlay(text) {
		whenBody(function () {
			let el = document.getElementById('webtop-host-overlay');
			if (!el) {
				el = document.createElement('div');
				el.id = 'webtop-host-overlay';
				el.style.cssText = 'position:fixed;inset:0;z-index:2147483647;background:rgba(30,30,30,.92);color:#fff;'
					+ 'display:flex;flex-direction:column;align-items:center;justify-content:center;font:20px sans-serif';
				const message = document.createElement('div');
				message.className = 'webtop-host-message';
				const hide = document.createElement('button');
				hide.type = 'button';
				hide.textContent = 'Overlay ausblenden (Stand-in)';
				hide.style.cssText = 'margin-top:1.5em;font:14px sans-serif';
				hide.addEventListener('click', function () {
					el.remove();
				});
				el.appendChild(message);
				el.appendChild(hide);
				document.body.appendChild(el);
			}
			el.querySelector('.webtop-host-message').textContent = text;
		});
	}

	function closeButton() {
		whenBody(function () {
			if (document.getElementById('webtop-host-close')) {
				return;
			}
			// the host window's title bar: a strip above the page, which is moved down by its height;
			// the program's dialogs and menus (z-index 200 and up) may cover it, it covers none of them
			const bar = document.createElement('div');
			bar.id = 'webtop-host-bar';
			bar.style.cssText = 'position:fixed;top:0;left:0;right:0;height:32px;z-index:150;display:flex;'
				+ 'align-items:center;justify-content:flex-end;padding:0 8px;box-sizing:border-box;background:#333';
			const button = document.createElement('button');
			button.id = 'webtop-host-close';
			button.type = 'button';
			button.textContent = 'Fenster schliessen';
			button.title = 'Schliessknopf des Host-Fensters (Stand-in)';
			button.style.cssText = 'padding:4px 12px;font:13px sans-serif;background:#b00;color:#fff;border:0;'
				+ 'border-radius:4px;cursor:pointer';
			button.addEventListener('click', requestClose);
			bar.appendChild(button);
			document.body.style.boxSizing = 'border-box';
			document.body.style.paddingTop = '32px';
			document.body.appendChild(bar);
		});
	}

	// the user pressed the host window's close button
	function requestClose() {
		console.info('webtop-host (stand-in): close request');
		if (closeRequestCallbacks.length > 0) {
			closeRequestCallbacks.forEach(function (cb) {
				try {
					cb();
				} catch (e) {
					console.error('webtop-host (stand-in): close request callback failed', e);
				}
			});
		} else if (typeof window.ifBeforeUnloadFromWebtop === 'function') {
			window.ifBeforeUnloadFromWebtop();
		} else {
			window.electron.sendCloseWindow();
		}
	}

	window.electron = {
		isStandIn: true,

		// Electron's dialog.showOpenDialog: {title, defaultPath, properties, filters} -> {canceled, filePaths}
		showOpenDialog: function (options) {
			const o = options || {};
			const folder = (o.properties || []).indexOf('openDirectory') >= 0;
			let hint = folder ? 'Pfad eines Ordners eingeben' : 'Pfad einer Datei eingeben';
			const extensions = [];
			(o.filters || []).forEach(function (f) {
				(f.extensions || []).forEach(function (e) {
					extensions.push('*.' + e);
				});
			});
			if (!folder && extensions.length > 0) {
				hint += ' (' + extensions.join(', ') + ')';
			}
			const answer = window.prompt((o.title ? o.title + '\n' : '') + hint + ' (Stand-in für den Dialog des Hosts):', o.defaultPath || '');
			const path = answer == null ? '' : answer.trim();
			return Promise.resolve(path === '' ? { canceled: true, filePaths: [] } : { canceled: false, filePaths: [path] });
		},

		sendCloseWindow: function () {
			overlay('Fenster geschlossen (Stand-in)');
			window.close();
		},

		sendCloseWindowAndUpdate: function () {
			overlay('Programm wird beendet und aktualisiert (Stand-in)');
		},

		onCloseWindowRequest: function (callback) {
			if (typeof callback === 'function' && closeRequestCallbacks.indexOf(callback) < 0) {
				closeRequestCallbacks.push(callback);
			}
		}
	};

	closeButton();
	console.info('webtop-host (stand-in) loaded: window.electron is defined');
})();
