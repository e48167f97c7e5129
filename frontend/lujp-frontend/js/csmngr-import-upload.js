/*
 * Marks a case file of the import upload that the server refused with the server's message.
 */
window.importUploadMarkFileWithError = function (upload, fileName, message) {
	if (!upload || !upload.files) {
		return;
	}
	upload.files.filter(f => f.name === fileName).forEach(f => {
		f.error = message;
		f.complete = false;
		f.status = '';
	});
	upload.files = upload.files.slice();
};
