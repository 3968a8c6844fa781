/*
 * Stand-in for libdescurl.so, the carrier portal's native login library (outside code that cannot be had here).
 * CUtils.decryptAndSend(loginUrl, account, password, userAgent) POSTs the WISPr login form
 * "UserName=<account>&Password=<password>&button=Login&FNAME=0&OriginatingServer=" to loginUrl with
 * that User-Agent and returns the reply body ("" on any error). No decryption is done (the key is not had).
 * The request goes through java.net.HttpURLConnection, so the JVM's host name mapping applies.
 */
#include <jni.h>
#include <string.h>


static jstring encode(JNIEnv *env, jstring s) {
	jclass enc = (*env)->FindClass(env, "java/net/URLEncoder");
	jmethodID m = (*env)->GetStaticMethodID(env, enc, "encode", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, enc, m, s, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring concat(JNIEnv *env, jstring a, jstring b) {
	jclass str = (*env)->FindClass(env, "java/lang/String");
	jmethodID m = (*env)->GetMethodID(env, str, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallObjectMethod(env, a, m, b);
}

JNIEXPORT jstring JNICALL Java_com_dallario_wifi_CUtils_decryptAndSend(JNIEnv *env, jobject self,
		jstring url, jstring account, jstring password, jstring userAgent) {
	jstring empty = (*env)->NewStringUTF(env, "");
	if (url == NULL || account == NULL || password == NULL) {
		return empty;
	}
	jstring body = (*env)->NewStringUTF(env, "UserName=");
	body = concat(env, body, encode(env, account));
	body = concat(env, body, (*env)->NewStringUTF(env, "&Password="));
	body = concat(env, body, encode(env, password));
	body = concat(env, body, (*env)->NewStringUTF(env, "&button=Login&FNAME=0&OriginatingServer="));

	jclass urlClass = (*env)->FindClass(env, "java/net/URL");
	jobject u = (*env)->NewObject(env, urlClass, (*env)->GetMethodID(env, urlClass, "<init>", "(Ljava/lang/String;)V"), url);
	if ((*env)->ExceptionCheck(env)) goto fail;
	jobject conn = (*env)->CallObjectMethod(env, u, (*env)->GetMethodID(env, urlClass, "openConnection", "()Ljava/net/URLConnection;"));
	if ((*env)->ExceptionCheck(env)) goto fail;
	jclass connClass = (*env)->FindClass(env, "java/net/URLConnection");
	(*env)->CallVoidMethod(env, conn, (*env)->GetMethodID(env, connClass, "setDoOutput", "(Z)V"), JNI_TRUE);
	(*env)->CallVoidMethod(env, conn, (*env)->GetMethodID(env, connClass, "setConnectTimeout", "(I)V"), 15000);
	(*env)->CallVoidMethod(env, conn, (*env)->GetMethodID(env, connClass, "setReadTimeout", "(I)V"), 15000);
	jmethodID setProp = (*env)->GetMethodID(env, connClass, "setRequestProperty", "(Ljava/lang/String;Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, conn, setProp, (*env)->NewStringUTF(env, "Content-Type"),
			(*env)->NewStringUTF(env, "application/x-www-form-urlencoded"));
	if (userAgent != NULL) {
		(*env)->CallVoidMethod(env, conn, setProp, (*env)->NewStringUTF(env, "User-Agent"), userAgent);
	}

	jclass strClass = (*env)->FindClass(env, "java/lang/String");
	jobject bytes = (*env)->CallObjectMethod(env, body, (*env)->GetMethodID(env, strClass, "getBytes", "(Ljava/lang/String;)[B"),
			(*env)->NewStringUTF(env, "UTF-8"));
	jobject out = (*env)->CallObjectMethod(env, conn, (*env)->GetMethodID(env, connClass, "getOutputStream", "()Ljava/io/OutputStream;"));
	if ((*env)->ExceptionCheck(env)) goto fail;
	jclass outClass = (*env)->FindClass(env, "java/io/OutputStream");
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, outClass, "write", "([B)V"), bytes);
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, outClass, "close", "()V"));
	if ((*env)->ExceptionCheck(env)) goto fail;

	jobject in = (*env)->CallObjectMethod(env, conn, (*env)->GetMethodID(env, connClass, "getInputStream", "()Ljava/io/InputStream;"));
	if ((*env)->ExceptionCheck(env)) goto fail;
	jclass inClass = (*env)->FindClass(env, "java/io/InputStream");
	jobject all = (*env)->CallObjectMethod(env, in, (*env)->GetMethodID(env, inClass, "readAllBytes", "()[B"));
	if ((*env)->ExceptionCheck(env)) goto fail;
	(*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, inClass, "close", "()V"));
	jobject result = (*env)->NewObject(env, strClass, (*env)->GetMethodID(env, strClass, "<init>", "([BLjava/lang/String;)V"),
			all, (*env)->NewStringUTF(env, "UTF-8"));
	if ((*env)->ExceptionCheck(env)) goto fail;
	return (jstring) result;
fail:
	(*env)->ExceptionClear(env);
	return empty;
}
