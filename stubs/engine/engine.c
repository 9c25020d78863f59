/*
 * Stand-in for the game's native engine library (libengine). The real engine is not part of this
 * project; this library only answers the natives that com.engine.EngineActive declares. Each one logs
 * its name and arguments through android.util.Log (tag "engine"); nativeQueryCodeValid accepts any
 * non-empty code and nativeGetSerialVerion returns 1.
 */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "engine");
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
}

static void logString(JNIEnv *env, const char *name, jstring value, const char *rest)
{
	char line[512];
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	snprintf(line, sizeof line, "%s %s%s", name, chars ? chars : "null", rest);
	if (chars)
		(*env)->ReleaseStringUTFChars(env, value, chars);
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeGetSerialResult(JNIEnv *env, jclass cls,
		jstring code, jint query, jbyteArray info)
{
	char rest[64];
	snprintf(rest, sizeof rest, " %d %d", (int) query, info ? (int) (*env)->GetArrayLength(env, info) : -1);
	logString(env, "nativeGetSerialResult", code, rest);
}

JNIEXPORT jboolean JNICALL Java_com_engine_EngineActive_nativeQueryCodeValid(JNIEnv *env, jclass cls,
		jstring code)
{
	logString(env, "nativeQueryCodeValid", code, "");
	return code != NULL && (*env)->GetStringLength(env, code) > 0;
}

JNIEXPORT jint JNICALL Java_com_engine_EngineActive_nativeGetSerialVerion(JNIEnv *env, jclass cls)
{
	logLine(env, "nativeGetSerialVerion");
	return 1;
}

JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeOnVideoAdCompleted(JNIEnv *env, jclass cls,
		jboolean rewarded)
{
	logLine(env, rewarded ? "nativeOnVideoAdCompleted true" : "nativeOnVideoAdCompleted false");
}

JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeFBInviteSuccess(JNIEnv *env, jclass cls,
		jint count)
{
	char line[64];
	snprintf(line, sizeof line, "nativeFBInviteSuccess %d", (int) count);
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeFBFetchSuccess(JNIEnv *env, jclass cls)
{
	logLine(env, "nativeFBFetchSuccess");
}

JNIEXPORT void JNICALL Java_com_engine_EngineActive_nativeFBShareSuccess(JNIEnv *env, jclass cls)
{
	logLine(env, "nativeFBShareSuccess");
}
