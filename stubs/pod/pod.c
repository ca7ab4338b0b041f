/*
 * Stand-in for the POD, the USB payment device, and its Windows native library
 * (dllLib/libnative_integ-libV1.0_*.dll). It is not the device's driver: it serves the natives
 * that com.ralnoria.fab.jni.PodInterface calls, on a JVM that attaches it with
 * -agentpath:libpod.so (HotSpot looks native methods up in agent libraries too), and plays the
 * device and the customer from two system properties:
 *   pod.status  the status that podConnect reports after 11 (connecting); 12 (connected) if unset
 *   pod.ack     the customer's answer to the amount (0 approves, 1 declines); if unset, no one taps
 * Callbacks run on the calling thread.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdlib.h>

/* The PodInterface that connected last, and whether the customer has answered it; the customer
 * answers only that one's amount. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jweak connected;
static int answered;

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved)
{
	return JNI_OK;
}

/* Reads a system property as a number into value; returns 0 when it is unset. */
static int property(JNIEnv *env, const char *name, int *value)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring text = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
	if (text == NULL)
		return 0;
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	*value = atoi(chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	return 1;
}

/* Calls back a void method of PodInterface, unless an earlier callback threw. */
static void call(JNIEnv *env, jobject pod, const char *name, const char *signature, ...)
{
	if ((*env)->ExceptionCheck(env))
		return;
	va_list args;
	va_start(args, signature);
	jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pod), name, signature);
	(*env)->CallVoidMethodV(env, pod, method, args);
	va_end(args);
}

JNIEXPORT void JNICALL Java_com_ralnoria_fab_jni_PodInterface_nativeinit(JNIEnv *env, jobject pod)
{
}

JNIEXPORT void JNICALL Java_com_ralnoria_fab_jni_PodInterface_podConnect(JNIEnv *env, jobject pod, jint pbocp)
{
	int status = 12;
	pthread_mutex_lock(&lock);
	if (connected != NULL)
		(*env)->DeleteWeakGlobalRef(env, connected);
	connected = (*env)->NewWeakGlobalRef(env, pod);
	answered = 0;
	pthread_mutex_unlock(&lock);
	call(env, pod, "podStatusReceived", "(I)V", 11);
	property(env, "pod.status", &status);
	call(env, pod, "podStatusReceived", "(I)V", status);
}

JNIEXPORT void JNICALL Java_com_ralnoria_fab_jni_PodInterface_podDisconnect(JNIEnv *env, jobject pod)
{
	call(env, pod, "podStatusReceived", "(I)V", 10);
}

/* data is the 19-character reference code followed by the amount in fils. */
JNIEXPORT jboolean JNICALL Java_com_ralnoria_fab_jni_PodInterface_podSendTxnInfo(JNIEnv *env, jobject pod, jbyteArray data)
{
	int ack, answer;
	pthread_mutex_lock(&lock);
	answer = !answered && (*env)->IsSameObject(env, pod, connected);
	answered |= answer;
	pthread_mutex_unlock(&lock);
	if (answer && property(env, "pod.ack", &ack)) {
		char amount[32] = "";
		jsize length = (*env)->GetArrayLength(env, data) - 19;
		if (length > 0)
			(*env)->GetByteArrayRegion(env, data, 19, length < 31 ? length : 31, (jbyte *) amount);
		call(env, pod, "onTappedStatus", "(I)V", 1);
		call(env, pod, "onAckRecv", "(ILjava/lang/String;)V", ack, (*env)->NewStringUTF(env, amount));
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ralnoria_fab_jni_PodInterface_podCancelTxn(JNIEnv *env, jobject pod)
{
	return JNI_TRUE;
}
