/*
 * Stand-in for the host's native interprocess library (nativepairsocket) that
 * com.mathworks.toolbox.parallel.mapreduce loads: environment variables
 * (EnvironmentManipulation), message sockets (AbstractNativeSocket) and
 * locked shared memory (SharedMemory).
 *
 * A socket address "ipc://<name>" is the Unix domain socket <base folder>/<name>.
 * Each message travels as a 4-byte big-endian length and its bytes. A bound
 * socket takes the connections of any number of sockets and sends a message to
 * the one it last received from; a connected socket talks to its one peer.
 * Shared memory is a POSIX shared memory object named after its id, locked with
 * flock.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/file.h>
#include <sys/mman.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/un.h>
#include <time.h>
#include <unistd.h>

#define OTHER_IO "com/mathworks/toolbox/parallel/mapreduce/ipc/AbstractNativeSocket$OtherIOException"
#define ADDRESS_IN_USE "com/mathworks/toolbox/parallel/mapreduce/ipc/AbstractNativeSocket$AddressInUseException"
#define INTERPROCESS "com/mathworks/toolbox/parallel/mapreduce/ipc/InterprocessException"
#define MAX_SOCKETS 1024
#define MAX_PEERS 256

static void throw_new(JNIEnv *env, const char *cls, const char *what, int err) {
    char message[512];
    if (err != 0) {
        snprintf(message, sizeof message, "%s: %s", what, strerror(err));
    } else {
        snprintf(message, sizeof message, "%s", what);
    }
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, message);
    }
}

/* ---- EnvironmentManipulation ---- */

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_EnvironmentManipulation_doSetVariable(
        JNIEnv *env, jclass cls, jstring variable, jstring value) {
    const char *name = (*env)->GetStringUTFChars(env, variable, NULL);
    if (value == NULL) {
        unsetenv(name);
    } else {
        const char *text = (*env)->GetStringUTFChars(env, value, NULL);
        setenv(name, text, 1);
        (*env)->ReleaseStringUTFChars(env, value, text);
    }
    (*env)->ReleaseStringUTFChars(env, variable, name);
}

/* ---- AbstractNativeSocket ---- */

typedef struct {
    int used;
    int listen_fd;              /* bound: the listening socket, else -1 */
    int peers[MAX_PEERS];       /* connected sockets */
    int npeers;
    int current;                /* the peer a send goes to, or -1 */
    int send_ms;
    int recv_ms;
    char path[sizeof(((struct sockaddr_un *) 0)->sun_path)];
} native_socket;

static native_socket sockets[MAX_SOCKETS];
static pthread_mutex_t sockets_lock = PTHREAD_MUTEX_INITIALIZER;

static native_socket *get_socket(JNIEnv *env, jint handle) {
    if (handle < 0 || handle >= MAX_SOCKETS || !sockets[handle].used) {
        throw_new(env, OTHER_IO, "Invalid socket handle", 0);
        return NULL;
    }
    return &sockets[handle];
}

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return (long long) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static void drop_peer(native_socket *s, int index) {
    if (s->peers[index] == s->current) {
        s->current = -1;
    }
    close(s->peers[index]);
    s->peers[index] = s->peers[--s->npeers];
}

/* Fills address from "ipc://<name>" under the base folder; 0 on success. */
static int to_address(JNIEnv *env, jstring endpoint, jstring base_folder, struct sockaddr_un *address) {
    const char *ep = (*env)->GetStringUTFChars(env, endpoint, NULL);
    const char *base = (*env)->GetStringUTFChars(env, base_folder, NULL);
    int result = 0;
    memset(address, 0, sizeof *address);
    address->sun_family = AF_UNIX;
    if (strncmp(ep, "ipc://", 6) != 0) {
        throw_new(env, OTHER_IO, "Only ipc:// endpoints are supported", 0);
        result = -1;
    } else if (snprintf(address->sun_path, sizeof address->sun_path, "%s/%s", base, ep + 6)
               >= (int) sizeof address->sun_path) {
        throw_new(env, OTHER_IO, "Endpoint path is too long", 0);
        result = -1;
    }
    (*env)->ReleaseStringUTFChars(env, endpoint, ep);
    (*env)->ReleaseStringUTFChars(env, base_folder, base);
    return result;
}

JNIEXPORT jint JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeCreate(
        JNIEnv *env, jclass cls, jstring id) {
    pthread_mutex_lock(&sockets_lock);
    for (int i = 0; i < MAX_SOCKETS; i++) {
        if (!sockets[i].used) {
            memset(&sockets[i], 0, sizeof sockets[i]);
            sockets[i].used = 1;
            sockets[i].listen_fd = -1;
            sockets[i].current = -1;
            pthread_mutex_unlock(&sockets_lock);
            return i;
        }
    }
    pthread_mutex_unlock(&sockets_lock);
    throw_new(env, OTHER_IO, "Too many sockets", 0);
    return -1;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeClose(
        JNIEnv *env, jclass cls, jint handle) {
    native_socket *s = get_socket(env, handle);
    if (s == NULL) {
        return;
    }
    while (s->npeers > 0) {
        drop_peer(s, 0);
    }
    if (s->listen_fd >= 0) {
        close(s->listen_fd);
        unlink(s->path);
    }
    pthread_mutex_lock(&sockets_lock);
    s->used = 0;
    pthread_mutex_unlock(&sockets_lock);
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeSetSendTimeout(
        JNIEnv *env, jclass cls, jint handle, jint milliseconds) {
    native_socket *s = get_socket(env, handle);
    if (s != NULL) {
        s->send_ms = milliseconds;
    }
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeSetRecvTimeout(
        JNIEnv *env, jclass cls, jint handle, jint milliseconds) {
    native_socket *s = get_socket(env, handle);
    if (s != NULL) {
        s->recv_ms = milliseconds;
    }
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeBind(
        JNIEnv *env, jclass cls, jint handle, jstring endpoint, jstring base_folder) {
    native_socket *s = get_socket(env, handle);
    struct sockaddr_un address;
    if (s == NULL || to_address(env, endpoint, base_folder, &address) != 0) {
        return;
    }
    int fd = socket(AF_UNIX, SOCK_STREAM | SOCK_CLOEXEC, 0);
    if (fd < 0) {
        throw_new(env, OTHER_IO, "Cannot create socket", errno);
        return;
    }
    if (bind(fd, (struct sockaddr *) &address, sizeof address) != 0) {
        int err = errno;
        if (err == EADDRINUSE) {
            /* A socket file is left: in use if someone answers on it, else stale. */
            int probe = socket(AF_UNIX, SOCK_STREAM | SOCK_CLOEXEC, 0);
            int answered = connect(probe, (struct sockaddr *) &address, sizeof address) == 0;
            close(probe);
            if (answered) {
                close(fd);
                throw_new(env, ADDRESS_IN_USE, address.sun_path, 0);
                return;
            }
            unlink(address.sun_path);
            err = bind(fd, (struct sockaddr *) &address, sizeof address) == 0 ? 0 : errno;
        }
        if (err != 0) {
            close(fd);
            throw_new(env, OTHER_IO, "Cannot bind socket", err);
            return;
        }
    }
    if (listen(fd, 64) != 0) {
        int err = errno;
        close(fd);
        throw_new(env, OTHER_IO, "Cannot listen on socket", err);
        return;
    }
    s->listen_fd = fd;
    strcpy(s->path, address.sun_path);
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeConnect(
        JNIEnv *env, jclass cls, jint handle, jstring endpoint, jstring base_folder) {
    native_socket *s = get_socket(env, handle);
    struct sockaddr_un address;
    if (s == NULL || to_address(env, endpoint, base_folder, &address) != 0) {
        return;
    }
    if (s->npeers >= MAX_PEERS) {
        throw_new(env, OTHER_IO, "Too many connections", 0);
        return;
    }
    int fd = socket(AF_UNIX, SOCK_STREAM | SOCK_CLOEXEC, 0);
    if (fd < 0 || connect(fd, (struct sockaddr *) &address, sizeof address) != 0) {
        int err = errno;
        if (fd >= 0) {
            close(fd);
        }
        throw_new(env, OTHER_IO, address.sun_path, err);
        return;
    }
    s->peers[s->npeers++] = fd;
    s->current = fd;
}

/* Writes or reads all of buf; 0 on success. */
static int write_all(int fd, const char *buf, size_t n) {
    while (n > 0) {
        ssize_t k = send(fd, buf, n, MSG_NOSIGNAL);
        if (k < 0 && errno == EINTR) {
            continue;
        }
        if (k <= 0) {
            return -1;
        }
        buf += k;
        n -= (size_t) k;
    }
    return 0;
}

static int read_all(int fd, char *buf, size_t n) {
    while (n > 0) {
        ssize_t k = read(fd, buf, n);
        if (k < 0 && errno == EINTR) {
            continue;
        }
        if (k <= 0) {
            return -1;
        }
        buf += k;
        n -= (size_t) k;
    }
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeSend(
        JNIEnv *env, jclass cls, jint handle, jbyteArray bytes) {
    native_socket *s = get_socket(env, handle);
    if (s == NULL) {
        return JNI_FALSE;
    }
    if (s->current < 0) {
        if (s->listen_fd >= 0) {
            return JNI_FALSE; /* the peer to answer has gone */
        }
        throw_new(env, OTHER_IO, "Socket is not connected", 0);
        return JNI_FALSE;
    }
    struct pollfd p = { s->current, POLLOUT, 0 };
    if (poll(&p, 1, s->send_ms) <= 0) {
        return JNI_FALSE;
    }
    jsize n = (*env)->GetArrayLength(env, bytes);
    char *buf = malloc((size_t) n + 4);
    uint32_t length = htonl((uint32_t) n);
    memcpy(buf, &length, 4);
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) (buf + 4));
    int failed = write_all(s->current, buf, (size_t) n + 4);
    int err = errno;
    free(buf);
    if (failed) {
        if (s->listen_fd >= 0) {
            for (int i = 0; i < s->npeers; i++) {
                if (s->peers[i] == s->current) {
                    drop_peer(s, i);
                    break;
                }
            }
            return JNI_FALSE;
        }
        throw_new(env, OTHER_IO, "Send failed", err);
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_AbstractNativeSocket_nativeRecv(
        JNIEnv *env, jclass cls, jint handle, jboolean blocking) {
    native_socket *s = get_socket(env, handle);
    if (s == NULL) {
        return NULL;
    }
    int timeout = blocking ? s->recv_ms : 0;
    long long deadline = now_ms() + (timeout < 0 ? 0 : timeout);
    struct pollfd fds[MAX_PEERS + 1];
    for (;;) {
        int n = 0;
        for (int i = 0; i < s->npeers; i++) {
            fds[n].fd = s->peers[i];
            fds[n].events = POLLIN;
            fds[n].revents = 0;
            n++;
        }
        if (s->listen_fd >= 0) {
            fds[n].fd = s->listen_fd;
            fds[n].events = POLLIN;
            fds[n].revents = 0;
            n++;
        }
        int wait = timeout < 0 ? -1 : (int) (deadline - now_ms());
        if (wait < -1 || (timeout >= 0 && wait < 0)) {
            wait = 0;
        }
        int ready = poll(fds, (nfds_t) n, wait);
        if (ready < 0 && errno == EINTR) {
            continue;
        }
        if (ready < 0) {
            throw_new(env, OTHER_IO, "Receive failed", errno);
            return NULL;
        }
        if (ready == 0) {
            return NULL;
        }
        for (int i = 0; i < s->npeers; i++) {
            if (fds[i].revents == 0) {
                continue;
            }
            int fd = fds[i].fd;
            uint32_t length;
            if (read_all(fd, (char *) &length, 4) != 0) {
                if (s->listen_fd < 0) {
                    throw_new(env, OTHER_IO, "Connection closed by peer", 0);
                    return NULL;
                }
                drop_peer(s, i);
                break;
            }
            length = ntohl(length);
            char *buf = malloc(length == 0 ? 1 : length);
            if (read_all(fd, buf, length) != 0) {
                free(buf);
                throw_new(env, OTHER_IO, "Message cut short", 0);
                return NULL;
            }
            jbyteArray result = (*env)->NewByteArray(env, (jsize) length);
            (*env)->SetByteArrayRegion(env, result, 0, (jsize) length, (jbyte *) buf);
            free(buf);
            s->current = fd;
            return result;
        }
        if (s->listen_fd >= 0 && fds[n - 1].revents != 0 && s->npeers < MAX_PEERS) {
            int fd = accept4(s->listen_fd, NULL, NULL, SOCK_CLOEXEC);
            if (fd >= 0) {
                s->peers[s->npeers++] = fd;
            }
        }
    }
}

/* ---- SharedMemory ---- */

typedef struct {
    int fd;
    size_t size;
    char *memory;
    char name[256];
} shared_memory;

JNIEXPORT jlong JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_SharedMemory_initializeReference(
        JNIEnv *env, jclass cls, jstring id, jint size) {
    shared_memory *m = calloc(1, sizeof *m);
    const char *text = (*env)->GetStringUTFChars(env, id, NULL);
    snprintf(m->name, sizeof m->name, "/%s", text);
    (*env)->ReleaseStringUTFChars(env, id, text);
    for (char *c = m->name + 1; *c != '\0'; c++) {
        if (*c == '/') {
            *c = '_';
        }
    }
    m->size = (size_t) size;
    m->fd = shm_open(m->name, O_RDWR | O_CREAT | O_CLOEXEC, 0600);
    struct stat st;
    if (m->fd < 0 || fstat(m->fd, &st) != 0
            || ((size_t) st.st_size < m->size && ftruncate(m->fd, (off_t) m->size) != 0)
            || (m->memory = mmap(NULL, m->size, PROT_READ | PROT_WRITE, MAP_SHARED, m->fd, 0)) == MAP_FAILED) {
        int err = errno;
        if (m->fd >= 0) {
            close(m->fd);
        }
        free(m);
        throw_new(env, INTERPROCESS, "Cannot open shared memory", err);
        return 0;
    }
    return (jlong) (intptr_t) m;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_SharedMemory_uninitializeReference(
        JNIEnv *env, jclass cls, jlong reference) {
    shared_memory *m = (shared_memory *) (intptr_t) reference;
    munmap(m->memory, m->size);
    close(m->fd);
    free(m);
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_SharedMemory_lockSharedMemory(
        JNIEnv *env, jclass cls, jlong reference) {
    shared_memory *m = (shared_memory *) (intptr_t) reference;
    while (flock(m->fd, LOCK_EX) != 0) {
        if (errno != EINTR) {
            throw_new(env, INTERPROCESS, "Cannot lock shared memory", errno);
            return;
        }
    }
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_SharedMemory_unlockSharedMemory(
        JNIEnv *env, jclass cls, jlong reference) {
    flock(((shared_memory *) (intptr_t) reference)->fd, LOCK_UN);
}

JNIEXPORT jbyteArray JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_SharedMemory_getSharedMemory(
        JNIEnv *env, jclass cls, jlong reference) {
    shared_memory *m = (shared_memory *) (intptr_t) reference;
    jbyteArray result = (*env)->NewByteArray(env, (jsize) m->size);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) m->size, (jbyte *) m->memory);
    return result;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_SharedMemory_setSharedMemory(
        JNIEnv *env, jclass cls, jlong reference, jbyteArray bytes) {
    shared_memory *m = (shared_memory *) (intptr_t) reference;
    jsize n = (*env)->GetArrayLength(env, bytes);
    (*env)->GetByteArrayRegion(env, bytes, 0, n < (jsize) m->size ? n : (jsize) m->size, (jbyte *) m->memory);
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_parallel_mapreduce_ipc_SharedMemory_removeSharedMemory(
        JNIEnv *env, jclass cls, jlong reference) {
    if (shm_unlink(((shared_memory *) (intptr_t) reference)->name) != 0 && errno != ENOENT) {
        throw_new(env, INTERPROCESS, "Cannot remove shared memory", errno);
    }
}
