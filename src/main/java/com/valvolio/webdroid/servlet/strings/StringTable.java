/*
 * Maps placeholder keys used in web pages to Android string resource ids. A static initialiser
 * fills two tables once, when the class loads: actions, keyed by tokens wrapped in ##, and
 * messages, keyed by plain names. Callers only get copies, so changes they make never reach the
 * shared tables.
 */
package com.valvolio.webdroid.servlet.strings;

import com.valvolio.webdroid.R;

import java.util.HashMap;
import java.util.Map;

public class StringTable
{
    /**
     * Both maps are written only during static initialisation; after that they are read only
     * through the copying getters.
     */
    private static final Map<String, Integer>    actions    = new HashMap<String, Integer>(30);
    private static final Map<String, Integer>    messages   = new HashMap<String, Integer>(30);
    static
    {
        initActions();
        initMessages();
    }
    
    public static Map<String, Integer> getActions()
    {
        // Returns a fresh HashMap on each call, so a caller may change it freely.
        return new HashMap<String, Integer>(actions);
    }
    
    public static Map<String, Integer> getMessages()
    {
        return new HashMap<String, Integer>(messages);
    }
    
    private static void initMessages()
    {
        messages.put("deleteWarnning", R.string.delete_warn);
        messages.put("newFolderTip", R.string.input_new_folder_name);
        messages.put("addFiles", R.string.addfiles);
        messages.put("startUpload", R.string.startupload);
        messages.put("newName", R.string.new_name);
        messages.put("requiredTip", R.string.required_tip);
        messages.put("oldName", R.string.old_name);
        messages.put("uploadTo", R.string.upload_to);
        messages.put("pasteTo", R.string.paste_to);
        messages.put("fileExpert", R.string.app_name);
        messages.put("ajaxerror", R.string.ajaxerror);
        messages.put("installingapk", R.string.installing);
        messages.put("installok", R.string.web_install_ok);
        messages.put("installingtip", R.string.web_installingtip);
        // HashMap keeps one entry per key, and this second "fileExpert" put stores the same id, so
        // the table is unchanged.
        messages.put("fileExpert", R.string.app_name);
        messages.put("gallery", R.string.gallery);
        messages.put("showDesktop", R.string.show_Desktop);
    }
    
    private static void initActions()
    {
        // The keys include the ## markers, so lookups must use the full token, such as
        // "##upload##".
        actions.put("##upload##", R.string.web_send);
        actions.put("##cut##", R.string.cut);
        actions.put("##copy##", R.string.copy);
        actions.put("##paste##", R.string.paste);
        actions.put("##delete##", R.string.delete);
        actions.put("##rename##", R.string.rename);
        actions.put("##download##", R.string.download);
        actions.put("##refresh##", R.string.refresh);
        actions.put("##newFolder##", R.string.new_folder);
        actions.put("##cancel##", R.string.cancel);
        actions.put("##create##", R.string.create_somthing);
        actions.put("##tip##", R.string.tip);
        actions.put("##help##", R.string.help_tip);
        actions.put("##downloadzip##", R.string.download_as_zip);
        actions.put("##installapk##", R.string.web_install_apk);
    }
}
