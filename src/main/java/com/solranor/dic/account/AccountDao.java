/*
 * Stores and looks up Account rows in the database set up by DbConfig.daoConfig. saveAccount first
 * clears the is_current flag on every stored row, then reuses the id of the row with the same
 * bainu_id, so saveOrUpdate replaces that row instead of adding a second one. Every method prints
 * and swallows DbException, so a failure shows up only as null, -1 or an unchanged table.
 */
package com.solranor.dic.account;

import com.solranor.dic.bean.Account;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class AccountDao {
  public void saveAccount(Account account) {
    clearCurrentAccount();
    // A result of -1 means no stored row matched, and the account keeps whatever id it already
    // had.
    int id = getIdByBainuId(account.getBainu_id());
    if (id != -1) {
      account.setId(id);
    }
    try {
      DbManager db = x.getDb(DbConfig.daoConfig);
      db.saveOrUpdate(account);
    } catch (DbException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null when no row is flagged or when the query fails.
   */
  public Account getCurrentAccount(){
    Account account = null;
    try {
      DbManager db = x.getDb(DbConfig.daoConfig);
       account = db.selector(Account.class).where("is_current", "=", true).findFirst();
    } catch (DbException e) {
      e.printStackTrace();
    }
    return account;
  }

  public void clearCurrentAccount() {
    try {
      DbManager db = x.getDb(DbConfig.daoConfig);
      db.update(Account.class,
          WhereBuilder.b("is_current", "=", true),
          new KeyValue("is_current", false));
    } catch (DbException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns -1 both when no row has this bainu_id and when the query throws.
   */
  public int getIdByBainuId(long bainu_id) {
    int id = -1;
    try {
      DbManager db = x.getDb(DbConfig.daoConfig);
      Account account =
          db.selector(Account.class).where("bainu_id", "=", bainu_id).findFirst();
      if (account != null) {
        id = account.getId();
      }
    } catch (DbException e) {
      e.printStackTrace();
    }
    return id;
  }
}
