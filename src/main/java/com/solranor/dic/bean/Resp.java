/*
 * Response envelope read by ResponseCallback: ET is the numeric code that picks the branch, EM the
 * error text, M the message.
 */
package com.solranor.dic.bean;

public class Resp {
  private int ET;
  private String EM;
  private String M;

  public int getET() {
    return ET;
  }

  public void setET(int ET) {
    this.ET = ET;
  }

  public String getEM() {
    return EM;
  }

  public void setEM(String EM) {
    this.EM = EM;
  }

  public String getM() {
    return M;
  }

  public void setM(String m) {
    M = m;
  }
}
