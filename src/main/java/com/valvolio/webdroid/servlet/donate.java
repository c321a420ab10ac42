/*
 * Returns a fixed HTML page that embeds a 'loading' frame and a hidden donation form posting to an
 * external payment service. A script clicks the form's hidden submit button 300 ms after load, so
 * the browser moves on without any user action.
 */
package com.valvolio.webdroid.servlet;

import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class donate extends RequestHandler {

	public donate() {
		super();
	}

	@Override
	public boolean matches() {
		return false;
	}

	public void writeTo(OutputStream outputStream) throws IOException {
        
			// The page is written as UTF-8 to match the charset declared in its meta tag.
			try{
				OutputStreamWriter writer = new OutputStreamWriter(
						outputStream, "UTF-8");
				// Hidden fields preset the payment command, language, item, amount and currency,
				// so the form needs no input. The submit button is display:none and exists only
				// for the script to click.
				writer.write("<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head>" + 
						"<body>"+
						"<iframe frameborder='0' width='100%'  marginwidth='0' scrolling='no' style='padding-top:20px; overflow:hidden;' src='loading'></iframe>" +
							"<div style='font-family: Arial; color: #0066ff; text-align: center;'>"+
							"<form action='https://www.paypal.com/cgi-bin/webscr' method='post' style='float: left;'> " +
									"<input type='hidden' name='cmd' value='_donations'>"+
									"<input type='hidden' name='business' value='donations@payee.example'>"+
									"<input type='hidden' name='lc' value='US'>"+
									"<input type='hidden' name='item_name' value='Sample Payee'>"+
									"<input type='hidden' name='amount' value='15.50'>"+
									"<input type='hidden' name='currency_code' value='HKD'>"+
									"<input type='hidden' name='no_note' value='0'>"+
									"<input type='hidden' name='currency_code' value='HKD'>"+
									"<input type='hidden' name='bn' value='PP-DonationsBF:btn_donateCC_LG.gif:NonHostedGuest'>"+
									"<input type='submit' style='display: none' id='sub' name='submit'>"+
							"</form> "+
							"<script type='text/javascript'>  setTimeout(function(){ document.getElementById('sub').click();},300)</script>" +
						"</body></html>");
			writer.flush();
			}finally{
				
			}

	}

}
