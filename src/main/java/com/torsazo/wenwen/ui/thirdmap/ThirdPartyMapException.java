/*
 * Checked exception that the map intent builders throw when the requested package is not one of
 * the map apps they support; it only carries a message and/or a cause.
 */
package com.torsazo.wenwen.ui.thirdmap;

public class ThirdPartyMapException extends Exception {

  private static final long serialVersionUID = 1424205082794442331L;

  public ThirdPartyMapException() {
  }

  public ThirdPartyMapException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public ThirdPartyMapException(String detailMessage) {
    super(detailMessage);
  }

  public ThirdPartyMapException(Throwable throwable) {
    super(throwable);
  }

}
