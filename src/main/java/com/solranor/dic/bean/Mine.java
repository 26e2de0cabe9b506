/*
 * Plain data holder with no table mapping, for a user's avatar, name and bainu_id. It also holds
 * favorites, publish and translations counts, a float score, profile text and a Settings object.
 * isNeedLogin starts true, so a new instance reports that login is needed until
 * setNeedLogin(false) is called.
 */
package com.solranor.dic.bean;

public class Mine {
  private boolean isNeedLogin = true;

  private String avatar;
  private long bainu_id;
  private String name;
  private int favorites;  // 收藏
  private int publish;    // 发布
  private float score;
  private int translations;
  private String profile;
  /**
   * Null until setSettings is called. Callers reading its flags must check for that.
   */
  private Settings settings;

  public String getProfile() {
    return profile;
  }

  public void setProfile(String profile) {
    this.profile = profile;
  }

  public Settings getSettings() {
    return settings;
  }

  public void setSettings(Settings settings) {
    this.settings = settings;
  }

  /**
   * Reads the field that starts true. It is independent of whether bainu_id or name are set.
   */
  public boolean isNeedLogin() {
    return isNeedLogin;
  }

  public void setNeedLogin(boolean needLogin) {
    isNeedLogin = needLogin;
  }

  public String getAvatar() {
    return avatar;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public long getBainu_id() {
    return bainu_id;
  }

  public void setBainu_id(long bainu_id) {
    this.bainu_id = bainu_id;
  }

  public int getFavorites() {
    return favorites;
  }

  public void setFavorites(int favorites) {
    this.favorites = favorites;
  }

  public int getPublish() {
    return publish;
  }

  public void setPublish(int publish) {
    this.publish = publish;
  }

  public float getScore() {
    return score;
  }

  public void setScore(float score) {
    this.score = score;
  }

  public int getTranslations() {
    return translations;
  }

  public void setTranslations(int translations) {
    this.translations = translations;
  }
}
