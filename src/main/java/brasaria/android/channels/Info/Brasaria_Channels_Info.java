/*
 * Holds fixed channel constants; the package name, class name and channel version are read through
 * instance getters, and both version strings are also public.
 */
package brasaria.android.channels.Info;

public class Brasaria_Channels_Info{

	private static final String PackageName="brasaria.android.channels.m4c";
	private static final String ClassName="Brasaria_4C_UC_Charging";
	
	public static  final String Other_VER="V1.7.0_4.1.2";
	public static  final String CHANNELS_VER="10202.012";
	

	public String getPackageName() {
		return PackageName;
	}

	public String getClassName() {
		return ClassName;
	}


	public String getChannelsVer() {
		return CHANNELS_VER;
	}

}
