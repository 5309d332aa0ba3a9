/* Stand-in for the vendor's native SDK (libQBase), written from its Java callers; not the vendor's code. */
/* Every native the app reaches answers success (0) and does nothing else; no network connection.
   MemoryCache keeps its key/value pairs in a linked list. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

#define AGENT(name) JNICALL Java_com_base_jninative_NativeAgent_##name
#define CACHE(name) JNICALL Java_com_base_jninative_MemoryCache_##name

/* NativeAgent: setup, connection, MQTT, Wi-Fi */
JNIEXPORT void AGENT(initNative)(JNIEnv *e, jclass c) {}
JNIEXPORT void AGENT(setCallBack)(JNIEnv *e, jobject o) {}
JNIEXPORT void AGENT(initPlayer)(JNIEnv *e, jobject o) {}
JNIEXPORT jint AGENT(avConnect)(JNIEnv *e, jobject o, jstring user, jstring dev, jint ch, jint stream, jint sec) { return 0; }
JNIEXPORT jint AGENT(avDisConnect)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jint AGENT(destroyAllMqtt)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jint AGENT(addMqttClient)(JNIEnv *e, jclass c, jstring host, jstring id, jint port, jstring user,
		jstring pass, jstring alid, jstring sum) { return 0; }
JNIEXPORT jint AGENT(onMqttPublishMsg)(JNIEnv *e, jclass c, jstring id, jstring topic, jstring msg) { return 0; }
JNIEXPORT jint AGENT(avAddLocalDevice)(JNIEnv *e, jclass c, jstring arg) { return 0; }
JNIEXPORT jint AGENT(avGetWifiAndSetTimeZone)(JNIEnv *e, jclass c, jstring ssid, jstring pass) { return 0; }
JNIEXPORT jint AGENT(avSetWifi)(JNIEnv *e, jclass c, jint ch, jstring ssid, jstring psk, jstring key, jstring ip) { return 0; }

/* NativeAgent: the live-video page's player; no frames are sent */
JNIEXPORT jint AGENT(onStartPlayer)(JNIEnv *e, jclass c, jboolean stream, jobject obj, jstring method, jint audio) { return 0; }
JNIEXPORT jint AGENT(avStartLive)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jint AGENT(onStopPlayer)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jint AGENT(avStop)(JNIEnv *e, jclass c) { return 0; }

/* MemoryCache: key/value pairs in a linked list */
struct entry { char *key; char *value; struct entry *next; };
static struct entry *head;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *copy(const char *c)
{
	size_t n = strlen(c) + 1;
	return memcpy(malloc(n), c, n);
}

static char *dup_string(JNIEnv *e, jstring s)
{
	const char *c;
	char *r;
	if (s == NULL)
		return NULL;
	c = (*e)->GetStringUTFChars(e, s, NULL);
	r = copy(c);
	(*e)->ReleaseStringUTFChars(e, s, c);
	return r;
}

static struct entry **find(const char *key)
{
	struct entry **p = &head;
	while (*p != NULL && strcmp((*p)->key, key) != 0)
		p = &(*p)->next;
	return p;
}

/* Copy of the value of key, or NULL when absent (caller frees) */
static char *lookup(JNIEnv *e, jstring key)
{
	char *k = dup_string(e, key), *v = NULL;
	struct entry **p;
	if (k == NULL)
		return NULL;
	pthread_mutex_lock(&lock);
	p = find(k);
	if (*p != NULL && (*p)->value != NULL)
		v = copy((*p)->value);
	pthread_mutex_unlock(&lock);
	free(k);
	return v;
}

JNIEXPORT void CACHE(native_1set)(JNIEnv *e, jclass c, jstring key, jstring value)
{
	char *k = dup_string(e, key), *v = dup_string(e, value);
	struct entry **p;
	if (k == NULL) {
		free(v);
		return;
	}
	pthread_mutex_lock(&lock);
	p = find(k);
	if (*p != NULL) {
		free((*p)->value);
		(*p)->value = v;
		free(k);
	} else {
		struct entry *n = malloc(sizeof *n);
		n->key = k;
		n->value = v;
		n->next = NULL;
		*p = n;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring CACHE(native_1get)(JNIEnv *e, jclass c, jstring key)
{
	char *v = lookup(e, key);
	jstring r = v != NULL ? (*e)->NewStringUTF(e, v) : NULL;
	free(v);
	return r;
}






