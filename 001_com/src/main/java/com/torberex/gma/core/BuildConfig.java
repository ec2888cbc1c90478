package com.torberex.gma.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig
{
	public static final boolean	DEBUG								= false;
	public static final String	BUILD_TYPE							= "release";
	public static final String	LIBRARY_PACKAGE_NAME				= "com.torberex.gma.core";
	@Deprecated
	public static final String	APPLICATION_ID						= "com.torberex.gma.core";
	public static final int		MIN_SDK_VERSION						= 21;
	public static final String	TAG									= "v1.40.10";
	public static final String	BUILD_DATE							= "2020/07/09 19:12:47 +0200";

	// GWS3
	public static final String	ARMEABI_V7A_GWS_VERSION				= "3.20.10";
	public static final String	ARMEABI_V7A_GWS_REVISION			= "202005121107";

	public static final String	ARM64_V8A_GWS_VERSION				= "3.20.10";
	public static final String	ARM64_V8A_GWS_REVISION				= "202005121107";

	public static final String	X86_GWS_VERSION						= "3.20.10";
	public static final String	X86_GWS_REVISION					= "202005121107";

	public static final String	X86_64_GWS_VERSION					= "3.20.10";
	public static final String	X86_64_GWS_REVISION					= "202005121107";

	// GBC

	public static final String	GBC_VERSION							= "v3.20.10";
	
	// compilers
	public static final String	ARMEABI_V7A_FGL_VERSION				= "3.20.10";
	public static final String	ARMEABI_V7A_FGL_REVISION			= "1ee2d468";

	public static final String	ARM64_V8A_FGL_VERSION				= "3.20.10";
	public static final String	ARM64_V8A_FGL_REVISION				= "1ee2d468";

	public static final String	X86_FGL_VERSION						= "3.20.10";
	public static final String	X86_FGL_REVISION					= "1ee2d468";

	public static final String	X86_64_FGL_VERSION					= "3.20.10";
	public static final String	X86_64_FGL_REVISION					= "1ee2d468";

	// Runtimes
	public static final int		VERSION_CODE						= 14010;
	public static final String	BUILD								= "202007091824";
	public static final String	VERSION_NAME						= "1.40.10";
	public static final String	REVISION							= "0b85c6ad2";

	public static final String	FLAVOR								= "";
}
