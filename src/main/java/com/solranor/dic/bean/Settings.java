/*
 * Two boolean flags, favorite and publish, both false until set. Mine holds one instance as its
 * settings.
 */
package com.solranor.dic.bean;

public class Settings {
  private boolean favorite;
  private boolean publish;

  public boolean isFavorite() {
    return favorite;
  }

  public void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }

  public boolean isPublish() {
    return publish;
  }

  public void setPublish(boolean publish) {
    this.publish = publish;
  }
}
