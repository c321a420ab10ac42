/*
 * Picks the landing page for a request: the explorer page when the prefix matches the session
 * token, otherwise a login page.
 */
package com.valvolio.webdroid.servlet;

import android.util.Log;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.webserver.RequestHandler;
import com.valvolio.webdroid.webserver.ServerSession;

import java.io.OutputStream;

public class welcomeServlet extends RequestHandler
{
    @Override
    public boolean matches()
    {
        return false;
    }

    public void writeTo(OutputStream stream)
    {
        String prefix = getPrefix();
        Log.d("webdroid", "welcome");
        // Order matters: a valid token wins over the camera check, and without either the login
        // page is built from the suffix.
        if(ServerSession.matchesToken(prefix))
        {
            writeAsset("Xplorer.html", stream);
        }
        else if (MainActivity.cameraReady)
        {
            writeAsset("login.html", stream);
        }
        else
        {
            String welcome = MainActivity.buildLoginPage(getSuffix());
            writeTextAndClose(welcome, stream);
        }
    }
}
