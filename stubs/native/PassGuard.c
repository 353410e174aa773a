/*
 * Stand-in for libPassGuard.so, the secure keyboard's native library that PayPass6Dialog and
 * PassSettingActivity load (System.loadLibrary("PassGuard")). The keyboards themselves are the
 * Java stand-ins cn.ltzf.passguard.LTPassGuardEdit and cn.cmbc.passguard.PassGuardEdit, which call
 * no native method, so the library only has to load. The build compiles it with gcc into
 * ${build.dir}/native, which the tests and the start get as java.library.path.
 */
int passguard_stand_in;
