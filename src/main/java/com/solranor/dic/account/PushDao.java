/*
 * Reads, marks and deletes Push rows in the shared database from DbConfig. Each error is printed
 * and swallowed. In markPushesRead a failed save does not stop the rest of the list.
 */
package com.solranor.dic.account;

import com.solranor.dic.bean.Push;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class PushDao {
  public void markPushesRead(List<Push> pushes) {
    if (pushes == null) return;
    for (Push push : pushes) {
      try {
        DbManager db = x.getDb(DbConfig.daoConfig);
        // The flag is set before the save, so the object stays marked read in memory even if the
        // save throws.
        push.setIs_read(true);
        db.saveBindingId(push);
      } catch (DbException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Pages backwards through pushes: rows with push_id strictly below since_id, in descending
   * order, at most 20. For example, since_id 100 gives 99 down to 80 when all of those exist.
   * Returns null if the query fails.
   */
  public List<Push> loadPushes(int since_id) {
    List<Push> pushes = null;
    try {
       DbManager db = x.getDb(DbConfig.daoConfig);
       pushes = db.selector(Push.class)
           .where("push_id", "<", since_id)
           .orderBy("push_id", true)
           .limit(20)
           .findAll();
    } catch (DbException e) {
      e.printStackTrace();
    }
    return pushes;
  }

  public void deleteAllPushes() {
    try {
      DbManager db = x.getDb(DbConfig.daoConfig);
      db.delete(Push.class);
    } catch (DbException e) {
      e.printStackTrace();
    }
  }
}
