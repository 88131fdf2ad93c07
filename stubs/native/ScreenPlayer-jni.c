/*
 * Stand-in for the native stream renderer "ScreenPlayer-jni" of common/screen/ScreenPlayer. It
 * decodes and draws nothing: start() connects to the stream's host in a thread and reads the
 * stream to its end, reporting through ScreenPlayer.nativeSendMessage what the Java side expects:
 * 0 prepared (connected), 1 completion (the stream ended), 2 error (connect or read failed),
 * 3 url invalid, 4 host unresolved. Nothing is reported after stop().
 */
// link: -lpthread
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

typedef struct {
    jobject weak;
    char *url;
    int fd;
    int stopped;
    int running;
    pthread_t thread;
    pthread_mutex_t lock;
} player_t;

static JavaVM *jvm;
static jclass player_class;
static jmethodID send_message;

static void notify(player_t *p, int what) {
    JNIEnv *env;
    pthread_mutex_lock(&p->lock);
    int stopped = p->stopped;
    pthread_mutex_unlock(&p->lock);
    if (stopped || (*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL) != 0) {
        return;
    }
    (*env)->CallStaticVoidMethod(env, player_class, send_message, p->weak, what);
    (*jvm)->DetachCurrentThread(jvm);
}

static void *run(void *arg) {
    player_t *p = arg;
    char host[256], port[16] = "", path[1024] = "/";
    const char *url = p->url ? p->url : "";
    const char *sep = strstr(url, "://");
    if (!sep || sscanf(sep + 3, "%255[^:/]:%15[0-9]", host, port) < 1) {
        notify(p, 3);
        return NULL;
    }
    const char *slash = strchr(sep + 3, '/');
    if (slash) {
        snprintf(path, sizeof(path), "%s", slash);
    }
    int http = strncmp(url, "http://", 7) == 0;
    if (!port[0]) {
        if (http) {
            strcpy(port, "80");
        } else if (strncmp(url, "rtmp://", 7) == 0) {
            strcpy(port, "1935");
        } else {
            notify(p, 3);
            return NULL;
        }
    }
    struct addrinfo hints = {0}, *addr;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &addr) != 0) {
        notify(p, 4);
        return NULL;
    }
    int fd = socket(addr->ai_family, SOCK_STREAM, 0);
    struct timeval timeout = {5, 0};
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof(timeout));
    pthread_mutex_lock(&p->lock);
    p->fd = fd;
    int stopped = p->stopped;
    pthread_mutex_unlock(&p->lock);
    int connected = !stopped && fd >= 0 && connect(fd, addr->ai_addr, addr->ai_addrlen) == 0;
    freeaddrinfo(addr);
    if (!connected) {
        notify(p, 2);
        return NULL;
    }
    if (http) {
        char request[1400];
        int n = snprintf(request, sizeof(request), "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", path, host);
        send(fd, request, n, 0);
    }
    notify(p, 0);
    char buffer[8192];
    ssize_t n;
    while ((n = recv(fd, buffer, sizeof(buffer), 0)) > 0) {
    }
    notify(p, n == 0 ? 1 : 2);
    return NULL;
}

static void stop_thread(player_t *p) {
    pthread_mutex_lock(&p->lock);
    p->stopped = 1;
    if (p->fd >= 0) {
        shutdown(p->fd, SHUT_RDWR);
    }
    pthread_mutex_unlock(&p->lock);
    if (p->running) {
        pthread_join(p->thread, NULL);
        p->running = 0;
    }
    if (p->fd >= 0) {
        close(p->fd);
        p->fd = -1;
    }
}

#define PLAYER(name) Java_com_fensatro_hdclass_common_screen_ScreenPlayer_##name

JNIEXPORT jlong JNICALL PLAYER(nativeCreate)(JNIEnv *env, jclass cls, jobject weak_this) {
    if (!send_message) {
        (*env)->GetJavaVM(env, &jvm);
        player_class = (*env)->NewGlobalRef(env, cls);
        send_message = (*env)->GetStaticMethodID(env, cls, "nativeSendMessage", "(Ljava/lang/Object;I)V");
    }
    player_t *p = calloc(1, sizeof(player_t));
    p->weak = (*env)->NewGlobalRef(env, weak_this);
    p->fd = -1;
    pthread_mutex_init(&p->lock, NULL);
    return (jlong) (intptr_t) p;
}

JNIEXPORT jboolean JNICALL PLAYER(nativeStart)(JNIEnv *env, jclass cls, jlong handle) {
    player_t *p = (player_t *) (intptr_t) handle;
    stop_thread(p);
    p->stopped = 0;
    p->running = pthread_create(&p->thread, NULL, run, p) == 0;
    return p->running;
}

JNIEXPORT jboolean JNICALL PLAYER(nativeStop)(JNIEnv *env, jclass cls, jlong handle) {
    stop_thread((player_t *) (intptr_t) handle);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL PLAYER(nativeDestroy)(JNIEnv *env, jclass cls, jlong handle) {
    player_t *p = (player_t *) (intptr_t) handle;
    stop_thread(p);
    (*env)->DeleteGlobalRef(env, p->weak);
    free(p->url);
    pthread_mutex_destroy(&p->lock);
    free(p);
}

JNIEXPORT void JNICALL PLAYER(nativeSetUrl)(JNIEnv *env, jclass cls, jlong handle, jstring url) {
    player_t *p = (player_t *) (intptr_t) handle;
    free(p->url);
    p->url = NULL;
    if (url) {
        const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
        p->url = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, url, chars);
    }
}

JNIEXPORT void JNICALL PLAYER(nativeSetSurface)(JNIEnv *env, jclass cls, jlong handle, jobject surface) {
}

JNIEXPORT void JNICALL PLAYER(nativeSurfaceChanged)(JNIEnv *env, jclass cls, jlong handle, jint width,
                                                    jint height) {
}
