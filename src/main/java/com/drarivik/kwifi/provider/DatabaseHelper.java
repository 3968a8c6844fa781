/*
 * Creates and upgrades the SQLite database kswl.db at schema version 2, which holds three access
 * point tables (shared_ap, server_ap, kwifi_main) and an index on kwifi_main.ssid. A fresh install
 * runs all four create statements in onCreate. A database still at version 1 goes through
 * onUpgrade, which adds kwifi_main and its index and copies rows over from local_ap.
 */
package com.drarivik.kwifi.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Raising this version number is what makes the framework call onUpgrade on existing
        // databases; a null factory means default cursors are used.
        super(context, "kswl.db", null, 2);
    }

    public final void onCreate(SQLiteDatabase db) {
        // Order matters: the index statement refers to kwifi_main, so it must run after that table
        // exists.
        db.execSQL(sql_create_shared_ap);
        db.execSQL(sql_create_server_ap);
        db.execSQL(sql_create_kwifi_main);
        db.execSQL(sql_create_kwifi_main_ind);
    }

    private static final String sql_create_shared_ap = " create table IF NOT EXISTS shared_ap (  srv_id               TEXT                          not null," + "  user_id              TEXT," + "  mobile               TEXT, ssid                 TEXT, " + "bssid                TEXT, enc_type             INTEGER, " + "location_x           INTEGER, location_y           INTEGER, " + "is_shared            INTEGER, pwd                  TEXT, " + "conn_times           LONG, appr_times           LONG, " + "cont_size            LONG, page_type            INTEGER, " + "page_template        INTEGER, page_desc            TEXT, " + "page_pic_md5         TEXT, page_pic_id          INTEGER, " + "page_selfpage        TEXT, is_master            INTEGER, status\t\t\t\t INTEGER, primary key (srv_id)  ); ";

    private static final String sql_create_server_ap = " create table IF NOT EXISTS server_ap (  id                   INTEGER                        not null," + "  srv_id               LONG," + "  ssid                 TEXT, " + "bssid                TEXT, " + "enc_type             INTEGER, status               INTEGER, pwd                  TEXT, pwd_enc              INTEGER, " + "wel_flag             INTEGER, " + "usr_count            INTEGER, create_dt            TEXT, update_dt            TEXT, provider_id          TEXT, " + "primary key (id)  ); ";

    /**
     * The single INTEGER primary key on id makes id the rowid, so inserts that omit id get one
     * assigned; the counters default to 0 and max_speed to -1.
     */
    private static final String sql_create_kwifi_main = " create table IF NOT EXISTS kwifi_main (  id                   INTEGER                        not null," + "  srv_id               TEXT," + "  ssid                 TEXT, " + "bssid                TEXT, " + "enc_type             INTEGER, " + "pwd                  TEXT, srv_pwd              TEXT, valid_pwd            INTEGER, " + "location_x           INTEGER, " + "location_y           INTEGER, " + "user_count           INTEGER, " + "status               INTEGER, " + "my_share             INTEGER, " + "provider_id           TEXT, " + "connect_times        INTEGER  DEFAULT 0, max_speed            INTEGER  DEFAULT -1, tips_times           INTEGER  DEFAULT 0, cloud_sync           INTEGER  DEFAULT 0, router               INTEGER  DEFAULT 0, popup                INTEGER  DEFAULT 0, update_dt            TEXT, primary key (id) " + " ); ";

    /**
     * Unlike the table statements this has no IF NOT EXISTS guard, so it must run only once per
     * database.
     */
    private static final String sql_create_kwifi_main_ind = "CREATE INDEX kwifi_main_index ON kwifi_main(ssid);";

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from 1 to 2 is handled; any other version pair leaves the schema
        // untouched.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL(sql_create_kwifi_main);
            db.execSQL(sql_create_kwifi_main_ind);
            try {
                // Copied rows get fresh ids and column defaults for the unlisted columns. An
                // exception here, such as local_ap being absent, is swallowed, so the upgrade
                // still completes with the new table empty.
                db.execSQL("insert into kwifi_main (ssid,bssid,enc_type,pwd,max_speed,connect_times) select ssid,bssid,enc_type,pwd,max_speed,connect_times from local_ap");
            } catch (Exception e) {
            }
        }
    }
}
