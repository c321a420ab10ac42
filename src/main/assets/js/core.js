/* $.severHandler(msg, opt, callback, url): posts Msg=<JSON of msg> to url and hands the JSON reply
 * (or {status:"fail"} on any error) to callback; fields of opt override the ajax options. */
$.severHandler = function (msg, opt, callback, url) {
	$.ajax($.extend({
		url: url,
		type: 'POST',
		contentType: 'application/x-www-form-urlencoded; charset=UTF-8',
		data: 'Msg=' + encodeURIComponent(JSON.stringify(msg)),
		dataType: 'json',
		timeout: 40000,
		success: function (reply) { callback(reply); },
		error: function () { callback({status: 'fail'}); }
	}, opt));
};
