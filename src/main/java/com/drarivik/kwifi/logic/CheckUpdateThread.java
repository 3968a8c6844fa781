/*
 * Runs the update check away from the calling thread and reports the outcome to UpdateUiHandler as
 * message 201, with a result code in arg1: 0 or 1 from checkUpdate, 3 after a network error, 4
 * after an XML parse error.
 */
package com.drarivik.kwifi.logic;

import android.os.Message;

import com.drarivik.util.log.Logger;

import org.xml.sax.SAXException;

final class CheckUpdateThread extends Thread {

    final UpdateUiHandler handler;
    final boolean background;

    CheckUpdateThread(UpdateUiHandler handler, boolean background) {
        super();
        this.handler = handler;
        // the check always runs with false, whatever is passed in
        this.background = false;
    }

    @Override
    public final void run() {
        int code;
        try {
            // 0: update found, 1: no new update
            code = handler.updateManager.checkUpdate(background) ? 0 : 1;
        } catch(KUpdateManager.NetworkException exception) {
            code = 3;
            Logger.error("KUpdateUIWrapper", exception.getMessage());
        } catch (SAXException exception) {
        	code = 4;
        	Logger.error("KUpdateUIWrapper", exception.getMessage());
		}
        
        // obtainMessage takes a message from the shared pool, and arg2 is always 0.
        Message msg = handler.obtainMessage(201, code, 0);
        handler.sendMessage(msg);
    }
    
}
