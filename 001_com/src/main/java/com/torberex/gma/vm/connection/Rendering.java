package com.torberex.gma.vm.connection;

/**
 * How the DVM wants its user interface shown, from its meta: "native" or "universal", the latter
 * optionally with the URL of the runtime to use.
 */
public class Rendering
{
  public static final String UNIVERSAL = "universal";

  private final String mName;

  private final String mUrl;

  public Rendering(String name, String url)
  {
    mName = name;
    mUrl = url;
  }

  public boolean isUniversal()
  {
    return UNIVERSAL.equals(mName);
  }

  public boolean hasUri()
  {
    return mUrl != null && !mUrl.isEmpty();
  }

  public String getUrl()
  {
    return mUrl;
  }
}
