/* Helpers shared by login.html and Xplorer.html (initial.js). */
function setCookie(name, value) {
	document.cookie = name + '=' + encodeURIComponent(value) + '; path=/';
}

function getCookie(name) {
	var m = document.cookie.match(new RegExp('(?:^|;\\s*)' + name + '=([^;]*)'));
	return m ? decodeURIComponent(m[1]) : null;
}

function esc(s) {
	return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}

function fsize(n) {
	if (n === '' || n == null || isNaN(n)) return esc(n);
	var u = ['B', 'KB', 'MB', 'GB', 'TB'], i = 0;
	for (n = +n; n >= 1024 && i < 4; i++) n /= 1024;
	return (i ? n.toFixed(1) : n) + ' ' + u[i];
}
