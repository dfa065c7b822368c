/*
 * Holds the schema for the shared database: sql returns the statements that bring a database from
 * the given version up to DATABASE_VER.
 */
package com.sysavex.doctor.database;

import java.util.ArrayList;
import java.util.List;

public final class TableStruct {

  public static final int DATABASE_VER = 1;

    /**
     * Only a version below 1 (a new file at 0) yields a statement, the downloadCache table. At
     * version 1 or above the list is empty.
     */
    public static List<String> sql(int currentDatabaseVer) {
        List<String> result = new ArrayList<String>();
        if (currentDatabaseVer < 1) {
            //FIRST INIT
            StringBuilder builder = new StringBuilder();
            builder.append("create table downloadCache(");
            builder.append("fileName varchar(100),");
            builder.append("downloadSize integer);");
            result.add(builder.toString());
        }
        return result;
    }

}
