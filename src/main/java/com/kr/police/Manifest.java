/*
 * Holds the JPush message permission name as a string constant.
 */
package com.kr.police;

public final class Manifest
{

  public static final class permission
  {

    public static final String JPUSH_MESSAGE = "com.kr.police.permission.JPUSH_MESSAGE";
  }

}
