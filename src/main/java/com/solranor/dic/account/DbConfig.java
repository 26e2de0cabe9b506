/*
 * Shared xUtils database settings: the file Dictionary.db at schema version 1, with write-ahead
 * logging switched on each time the database is opened.
 */
package com.solranor.dic.account;

import org.xutils.DbManager;

public class DbConfig {
  public static DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
      .setDbName("Dictionary.db")
      .setDbVersion(1)
      .setDbOpenListener(new DbManager.DbOpenListener() {
        @Override
        public void onDbOpened(DbManager db) {
          // 开启WAL
          db.getDatabase().enableWriteAheadLogging();
        }
      });
}
