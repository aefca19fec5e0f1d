/*
 * Defines the content-provider contract for stored remote servers: the authority, the servers
 * table's column names with their SQLite types, its content URI and MIME types, a default sort
 * order and a projection of every column. COLUMNS is the single source for the table layout, and
 * PROJECTION is filled from it in a static block, so adding a row to COLUMNS adds that column to
 * both.
 */
package com.galsario.remote.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.galsario.remote.utils.Common;

public class Remote {

    /**
     * The switch has only a default branch, so the same authority string comes back whatever
     * Common.getReleaseKeyCode() returns; CONTENT_URI is built from this value when Servers is
     * first loaded.
     */
    public static final String getAuthority(){
        String authority = "com.galsario.remote.pad.thd.Provider";
        switch (Common.getReleaseKeyCode()) {
        default:
            return authority;
        }
    }

    private Remote() {
    }
    
    public static final class Servers implements BaseColumns {
        //***************COLUMN***************
        public static final String KEY_NAME = "name";        //server's Name
        public static final String KEY_ADDR = "addr";    //the address
        public static final String KEY_PWD = "pwd";          //remote password
        public static final String KEY_RESOLUTION = "resolution";
        public static final String KEY_PORT = "port";        //session port
        public static final String KEY_SAVE_TYPE = "savetype";
        public static final String KEY_WORK_TYPE = "worktype";
        public static final String KEY_UID = "uid";          //account
        
        public static final String KEY_JID = "jid";
        public static final String KEY_ON_LINE = "online";   //status
        public static final String KEY_HWADDR = "hwaddr";    //binary hwaddr
        public static final String KEY_NETDEVTYPE = "netdevtype";

        /**
         * Each row pairs a column name with its SQLite type declaration; the row order here is the
         * order of PROJECTION, so cursor column indexes follow this array.
         */
        public static final String[][] COLUMNS = {      
                { _ID,                  "INTEGER PRIMARY KEY AUTOINCREMENT" },
                { KEY_NAME,             "TEXT NOT NULL" },
                { KEY_ADDR,             "TEXT NOT NULL" },
                { KEY_PWD,              "TEXT" },
                { KEY_PORT,             "INTEGER" },
                { KEY_RESOLUTION,       "TEXT NOT NULL" },
                { KEY_SAVE_TYPE,        "INTEGER" },        
                { KEY_WORK_TYPE,        "INTEGER" },         
                { KEY_UID,              "TEXT" },
                { KEY_JID,              "TEXT" }, 
                { KEY_ON_LINE,          "INTEGER" }, 
                { KEY_HWADDR,           "BLOB" }, 
                { KEY_NETDEVTYPE,       "INTEGER" }, 
        };
        
        
        //***************URI******************
        public static final Uri CONTENT_URI = Uri.parse("content://"+Remote.getAuthority()+"/servers");
        

        
        //****************TYPE****************
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.galsario.servers";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.galsario.servers";

        /**
         * Sorts by the addr column text, descending; the literal must stay in step with KEY_ADDR.
         */
        public static final String DEFAULT_SORT_ORDER = "addr DESC";
    
        //***************QUERY*****************
        public static String[] PROJECTION;
        static {
            // Copies the first element of each COLUMNS row, giving one projection entry per column
            // in the same order, starting with _ID.
            PROJECTION = new String[COLUMNS.length];
            for (int i = 0; i < PROJECTION.length; i++) {
                PROJECTION[i] = COLUMNS[i][0];
            }
        }
          
        //***************METHOD****************
        private Servers() {
        }
    }  
}
