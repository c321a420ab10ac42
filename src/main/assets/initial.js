/* The file manager page (Xplorer.html) over /webapps/explorer and the other servlets.
 * The ##...## tokens are replaced by the server with quoted, localized strings. */
var L = {upload: ##upload##, cut: ##cut##, copy: ##copy##, paste: ##paste##, del: ##delete##, rename: ##rename##,
	download: ##download##, refresh: ##refresh##, newFolder: ##newFolder##, cancel: ##cancel##, create: ##create##,
	tip: ##tip##, help: ##help##, zip: ##downloadzip##, install: ##installapk##};
// defaults; the server's own texts (action messages) replace them
var M = {deleteWarnning: 'Delete the selected files?', newFolderTip: 'Folder name', newName: 'New name',
	ajaxerror: 'Request failed', pasteTo: 'Paste to', installok: 'Confirm the installation on the phone', gallery: 'Images'};
var TEXT = /\.(txt|log|ini|conf|cfg|prop|properties|xml|json|html?|css|js|java|c|h|cpp|py|sh|md|csv)$/i;
var cur = '/', up = '/', files = [], clip = null, ws;

function join(dir, name) {
	return (dir == '/' ? '' : dir.replace(/\/$/, '')) + '/' + String(name).replace(/^\//, '');
}

function dl(path, type) {
	return '/webapps/download?type=' + type + '&path=' + encodeURIComponent(path);
}

function ex(msg, cb) {
	$.severHandler(msg, null, function (r) {
		if (r.status == 'success') cb(r); else alert(M.ajaxerror);
	}, '/webapps/explorer');
}

function reload() {
	load(cur);
}

function load(path) {
	ex({action: 'list', path: path}, function (r) {
		var h = '';
		cur = r.path || path;
		up = r.parent || '/';
		files = r.files || [];
		$('#path').text(cur);
		$('#space').text(r.space || '');
		$('#parent').toggle(cur != '/');
		$('#all').prop('checked', false);
		$.each(files, function (i, f) {
			var ext = /\.([^.\/]+)$/.exec(f.name), p = join(cur, f.name);
			var icon = f.dir ? '/img/ui/folder.png'
				: /\.apk$/i.test(f.name) ? '/webapps/webthumbnail?type=apk&path=' + encodeURIComponent(p)
				: /\.(jpe?g|png|gif|bmp|webp)$/i.test(f.name) ? '/webapps/webthumbnail?type=img&path=' + encodeURIComponent(p)
				: '/webapps/resources?type=' + encodeURIComponent(ext ? ext[1] : 'file');
			h += '<tr><td><input type="checkbox" value="' + i + '"></td><td><img width="24" height="24" src="' + icon
				+ '"> <a href="#" data-i="' + i + '">' + esc(f.name) + '</a></td><td>' + (f.dir ? esc(f.space) : fsize(f.size))
				+ '</td><td>' + (f.time > 0 ? new Date(f.time).toLocaleString() : esc(f.time || '')) + '</td></tr>';
		});
		$('#list').html(h);
	});
}

// the checked rows' entries
function sel() {
	return $('#list :checked').map(function () { return files[this.value]; }).get();
}

function names(list) {
	return $.map(list, function (f) { return f.name; });
}

function one() {
	var s = sel();
	if (s.length != 1) alert(L.tip + ': tick one item');
	return s.length == 1 ? s[0] : null;
}

function out(title) {
	return $('#out').empty().append($('<h4>').text(title));
}

function view(path) {
	$.ajax({url: dl(path, 'txt') + '&encoder=UTF-8', dataType: 'text'}).done(function (t) {
		out(path).append($('<pre>').text(t));
	}).fail(function () { alert(M.ajaxerror); });
}

function upload(list, i) {
	if (i >= list.length) {
		$('#file').val('');
		return reload();
	}
	var d = new FormData();
	d.append('file', list[i]);
	$.ajax({url: '/webapps/file/uploader?path=' + encodeURIComponent(cur), type: 'POST', data: d,
		processData: false, contentType: false}).always(function () { upload(list, i + 1); });
}

function keep(cut) {
	var s = sel();
	if (!s.length) return;
	clip = {cut: cut, from: cur, names: names(s)};
	$('#clip').show().children('span').text((cut ? L.cut : L.copy) + ': ' + clip.names.join(', ') + ' (' + cur + ')');
}

function tree(ul, path) {
	function fill(dirs) {
		ul.empty();
		$.each(dirs, function (i, n) {
			var p = join(path, n), li = $('<li><a href="#">+</a> <a href="#"></a><ul></ul></li>').appendTo(ul), a = li.children('a');
			a.eq(1).text(String(n).replace(/^\//, '')).click(function () { load(p); return false; });
			a.eq(0).click(function () {
				var u = li.children('ul');
				if (u.children().length) u.empty(); else tree(u, p);
				return false;
			});
		});
	}
	// "/" is no real folder: its entries are the mounts
	if (path == '/') ex({action: 'list', path: '/'}, function (r) { fill($.map(r.files || [], function (f) { return f.dir ? f.name : null; })); });
	else ex({action: 'dirs', path: path}, function (r) { fill(r.dirs || []); });
}

function gallery() {
	ex({action: 'gallery'}, function (r) {
		var o = out(M.gallery);
		$.each(r.images || [], function (i, m) {
			o.append('<a target="_blank" title="' + esc(m.name) + '" href="/webapps/webgalleryimages?type=image&id=' + m.id
				+ '"><img height="96" src="/webapps/webgalleryimages?type=thumbnail&id=' + m.id
				+ '"></a> <a href="/webapps/downmedia?type=gallery&id=' + m.id + '">' + esc(L.download) + '</a> ');
		});
	});
}

function media(type, title) {
	ex({action: 'media', type: type}, function (r) {
		var o = out(title), t = $('<table border="1" cellspacing="0" cellpadding="2">').appendTo(o);
		$.each(r.items || [], function (i, m) {
			var src = type == 'music' ? '/webapps/playmusic?id=' + m.id : '/webapps/playvideo?path=' + encodeURIComponent(m.path);
			$('<tr><td><a href="#">' + esc(m.name) + '</a></td><td>' + fsize(m.size) + '</td><td><a href="/webapps/downmedia?type='
				+ type + '&id=' + m.id + '">' + esc(L.download) + '</a></td></tr>').appendTo(t).find('a:first').click(function () {
				o.find('audio, video').remove();
				$(type == 'music' ? '<audio controls autoplay>' : '<video controls autoplay width="480">').attr('src', src).insertAfter(o.children('h4'));
				return false;
			});
		});
	});
}

function contacts() {
	$.ajax({url: '/webapps/contact', dataType: 'json', cache: false}).done(function (r) {
		var h = '';
		$.each(r.data || [], function (i, c) {
			h += '<tr><td>' + esc(c.name) + '</td><td>' + esc(c.number) + '</td><td>' + esc(c.email) + '</td><td>' + esc(c.company) + '</td></tr>';
		});
		out('Contacts').append('<table border="1" cellspacing="0" cellpadding="2">' + h + '</table>');
	}).fail(function () { alert(M.ajaxerror); });
}

function button(where, label, fn) {
	return $('<button type="button">').text(label).click(fn).appendTo(where).after(' ');
}

$(function () {
	document.title = XWindows.tit;
	button('#bar', L.refresh, reload);
	button('#bar', L.newFolder, function () { $('#nf').toggle(); $('#nfname').val('').focus(); });
	button('#bar', L.upload, function () {
		var f = $('#file')[0].files;
		if (f && f.length) upload(f, 0);
	});
	button('#bar', L.copy, function () { keep(false); });
	button('#bar', L.cut, function () { keep(true); });
	button('#bar', L.del, function () {
		var s = sel();
		if (s.length && confirm(M.deleteWarnning)) ex({action: 'delete', path: cur, names: names(s)}, reload);
	});
	button('#bar', L.rename, function () {
		var f = one(), n = f && prompt(M.newName, f.name);
		if (n && n != f.name) ex({action: 'rename', path: cur, old: f.name, name: n}, reload);
	});
	button('#bar', L.download, function () {
		var f = one();
		if (f) location.href = dl(join(cur, f.name), f.dir ? 'zip' : 'file');
	});
	button('#bar', L.zip, function () {
		var s = sel();
		if (s.length) location.href = '/webapps/downloadzip?' + $.map(s, function (f, i) { return 'p' + i + '=' + encodeURIComponent(join(cur, f.name)); }).join('&');
		else if (cur != '/') location.href = dl(cur, 'zip');
	});
	button('#bar', L.install, function () {
		var f = one();
		if (f) ex({action: 'install', path: join(cur, f.name)}, function () { alert(M.installok); });
	});
	button('#bar', L.help, function () {
		alert(L.tip + ': ' + 'Click a folder to open it, a file to download it (text files show below the list). '
			+ 'Tick files, then use the buttons; ' + L.paste + ' puts what was copied or cut into the open folder.');
	});
	button('#nf', L.create, function () {
		var n = $('#nfname').val();
		if (n) ex({action: 'new', path: cur, name: n}, function () { $('#nf').hide(); reload(); });
	});
	button('#nf', L.cancel, function () { $('#nf').hide(); });
	button('#clip', L.paste, function () {
		ex({action: clip.cut ? 'cut' : 'copy', path: clip.from, names: clip.names, to: cur}, function () {
			clip = null;
			$('#clip').hide();
			reload();
		});
	});
	button('#clip', L.cancel, function () { clip = null; $('#clip').hide(); });
	var g = button('#media', M.gallery, gallery), mu = button('#media', 'Music', function () { media('music', 'Music'); });
	var v = button('#media', 'Video', function () { media('video', 'Video'); });
	button('#media', 'Contacts', contacts);
	$('#putclip').click(function () {
		var t = $('#cliptext').val();
		if (t) ex({action: 'putclip', text: t}, function () { $('#cliptext').val(''); });
	});
	$('#parent').click(function () { load(up); return false; });
	$('#all').click(function () { $('#list :checkbox').prop('checked', this.checked); });
	$('#list').on('click', 'a', function () {
		var f = files[$(this).data('i')], p = join(cur, f.name);
		if (f.dir) load(p); else if (TEXT.test(f.name)) view(p); else location.href = dl(p, 'file');
		return false;
	});
	ex({action: 'messages'}, function (r) {
		$.extend(M, r.msg);
		g.text(M.gallery);
		ex({action: 'desktop'}, function (r) {
			g.append(' (' + fsize(r.image) + ')');
			mu.append(' (' + fsize(r.music) + ')');
			v.append(' (' + fsize(r.video) + ')');
		});
	});
	load('/');
	tree($('#tree'), '/');
	// the phone's control link: CLOSE ends this session
	if (window.WebSocket) {
		ws = new WebSocket('ws://' + location.hostname + ':1234/');
		ws.onmessage = function (e) {
			if (e.data == 'CLOSE') {
				setCookie('Socketclose', 'closed');
				location.href = '/';
			}
		};
	}
});
