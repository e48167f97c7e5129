/*
 * Marks a case file of the import upload that the server refused with the server's message. The
 * message may come after the browser has shown the file as uploaded (an empty file): the changed
 * properties are notified, so that the file's row shows them.
 */
window.importUploadMarkFileWithError = function (upload, fileName, message) {
	if (!upload || !upload.files) {
		return;
	}
	upload.files.forEach((f, i) => {
		if (f.name === fileName) {
			f.error = message;
			f.complete = false;
			f.status = '';
			['error', 'complete', 'status'].forEach(p => upload.notifyPath('files.' + i + '.' + p));
		}
	});
};
