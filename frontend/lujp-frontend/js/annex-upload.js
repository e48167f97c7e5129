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
	upload.addEventListener('upload-success', function () {
		setTimeout(function () { annexUploadShowErrors(upload); });
	});
	upload.addEventListener('upload-before', function (event) {
		const file = event.detail.file;
		if (upload.__annexErrors) {
			delete upload.__annexErrors[file.name];
		}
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
	if (!upload) {
		return;
	}
	// kept until the file is sent again: the server's answer may come before the upload's own
	// success handling, which would otherwise mark the file as complete
	(upload.__annexErrors = upload.__annexErrors || {})[fileName] = message;
	annexUploadShowErrors(upload);
};

function annexUploadShowErrors(upload) {
	const errors = upload.__annexErrors || {};
	(upload.files || []).filter(f => errors[f.name] && f.error !== errors[f.name] && !f.uploading).forEach(f => {
		f.error = errors[f.name];
		f.complete = false;
		f.status = '';
		if (typeof upload._notifyFileChanges === 'function') {
			upload._notifyFileChanges(f);
		}
	});
	upload.files = upload.files.slice();
}
