/* Stand-in for the vendor's native SDK (libwebrtc_audio), not the vendor's code: NativeAgent.LoadLibraries() loads it; its natives live in libQBase. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
