/*
 * Stand-in for the native tracker library "sgtrack_sdk", which can't be had: it implements the
 * native methods of com.ixderia.sgtrack.SGDataTracker by appending one line a call (its name,
 * its arguments and, for Send and Init, the pending metadata) to the file named by the
 * environment variable SGTRACK_LOG, or to stderr when that is unset.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *pending = NULL;

static void append(char **buf, const char *text) {
	size_t used = *buf ? strlen(*buf) : 0;
	*buf = realloc(*buf, used + strlen(text) + 1);
	strcpy(*buf + used, text);
}

static void append_str(JNIEnv *env, char **buf, jstring value) {
	if (value == NULL) {
		append(buf, "null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	append(buf, chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Writes one line: name(arg, arg...) and, when with_meta, {pending metadata}. */
static void log_call(JNIEnv *env, const char *name, int with_meta, int count, ...) {
	char *line = NULL;
	va_list args;
	append(&line, name);
	append(&line, "(");
	va_start(args, count);
	for (int i = 0; i < count; i++) {
		if (i > 0) append(&line, ", ");
		append_str(env, &line, va_arg(args, jstring));
	}
	va_end(args);
	append(&line, ")");
	if (with_meta) {
		append(&line, " {");
		append(&line, pending ? pending : "");
		append(&line, "}");
	}
	const char *path = getenv("SGTRACK_LOG");
	FILE *out = path ? fopen(path, "a") : stderr;
	if (out) {
		fprintf(out, "%s\n", line);
		if (out != stderr) fclose(out);
	}
	free(line);
}

#define TRACKER(name) JNICALL Java_com_ixderia_sgtrack_SGDataTracker_##name

JNIEXPORT void TRACKER(RegisterUser)(JNIEnv *env, jclass cls, jstring openUid, jstring channelInfo) {
	log_call(env, "RegisterUser", 0, 2, openUid, channelInfo);
}

JNIEXPORT void TRACKER(SwitchUser)(JNIEnv *env, jclass cls, jstring openUid) {
	log_call(env, "SwitchUser", 0, 1, openUid);
}

JNIEXPORT void TRACKER(AppEnterForeground)(JNIEnv *env, jclass cls) {
	log_call(env, "AppEnterForeground", 0, 0);
}

JNIEXPORT void TRACKER(AppEnterBackground)(JNIEnv *env, jclass cls) {
	log_call(env, "AppEnterBackground", 0, 0);
}

JNIEXPORT void TRACKER(InitSGDataTracker)(JNIEnv *env, jclass cls, jstring appId, jstring appKey,
		jstring custId, jstring clientVersion, jstring deviceId, jboolean isDebug) {
	log_call(env, "InitSGDataTracker", 1, 6, appId, appKey, custId, clientVersion, deviceId,
			(*env)->NewStringUTF(env, isDebug ? "true" : "false"));
}

JNIEXPORT void TRACKER(StartSession)(JNIEnv *env, jclass cls) {
	log_call(env, "StartSession", 0, 0);
}

JNIEXPORT void TRACKER(ActiveDevice)(JNIEnv *env, jclass cls, jstring deviceId) {
	log_call(env, "ActiveDevice", 0, 1, deviceId);
}

JNIEXPORT void TRACKER(PrepareCounterMetaData)(JNIEnv *env, jclass cls) {
	free(pending);
	pending = NULL;
}

JNIEXPORT void TRACKER(AddCounterMetaData)(JNIEnv *env, jclass cls, jstring key, jstring value) {
	if (pending) append(&pending, ", ");
	append_str(env, &pending, key);
	append(&pending, "=");
	append_str(env, &pending, value);
}

JNIEXPORT void TRACKER(SendCounterWithMetaData)(JNIEnv *env, jclass cls, jstring eventId) {
	log_call(env, "SendCounterWithMetaData", 1, 1, eventId);
}
