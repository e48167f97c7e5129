/*
 * Client side checks of the annex upload: files over the maximum size, or that would bring the
 * files of this upload over the total size, are rejected before they are sent; files that the
 * server refused are marked with the server's message.
 */
window.annexUploadRejectWithMaxSize = function (upload, maxSize, totalSize, message) {
	if (!upload || upload.__annexUploadChecks) {
		return;
	}
	upload.__annexUploadChecks = true;
	upload.addEventListener('upload-before', function (event) {
		const file = event.detail.file;
		const sent = (upload.files || []).filter(f => f !== file && !f.error && !f.abort)
			.reduce((sum, f) => sum + (f.size || 0), 0);
		let error = null;
		if (maxSize && file.size > maxSize) {
			error = upload.i18n && upload.i18n.error ? upload.i18n.error.fileIsTooBig : message;
		} else if (totalSize && sent + file.size > totalSize) {
			error = String(message).replace('{0}', (totalSize / (1024 * 1024)).toFixed(1));
		}
		if (error) {
			event.preventDefault();
			upload.files = upload.files.filter(f => f !== file);
			upload.dispatchEvent(new CustomEvent('file-reject', { detail: { file: file, error: error } }));
		}
	});
};

window.annexUploadMarkFileWithError = function (upload, fileName, message) {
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
