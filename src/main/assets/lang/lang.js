/* Page strings for _lang (en, tw, zh); without _lang the cookie wpslang, else en. */
var XWindows, SystemMSG;
(function () {
	var T = {
		en: ['WebDroid', 'Accept the connection on your phone to log in.', 'The phone closed the connection. Reload this page to connect again.',
			'The connection was refused or timed out. Reload this page to try again.', 'Scan this code with WebDroid on your phone.'],
		tw: ['WebDroid', '請在手機上接受連線以登入。', '手機已關閉連線。重新載入此頁面即可再次連線。',
			'連線被拒絕或逾時。請重新載入此頁面再試一次。', '請用手機上的 WebDroid 掃描此條碼。'],
		zh: ['WebDroid', '请在手机上接受连接以登录。', '手机已关闭连接。重新加载此页面即可再次连接。',
			'连接被拒绝或超时。请重新加载此页面再试一次。', '请用手机上的 WebDroid 扫描此二维码。']
	};
	var c = document.cookie.match(/(?:^|;\s*)wpslang=([^;]*)/);
	var t = T[window._lang] || T[c && c[1]] || T.en;
	XWindows = {tit: t[0]};
	SystemMSG = {noscan_tip: t[1], noscan_close: t[2], noscan_r: t[3], scan_tip: t[4]};
})();
