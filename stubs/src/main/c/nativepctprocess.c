/*
 * Stand-in for the host's native process library (nativepctprocess) that
 * com.mathworks.toolbox.distcomp.process.ProcessImpl and IoPipe load: POSIX
 * fork/exec with pipes for the child's standard streams. Running a process as
 * another user is not supported.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <signal.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

typedef struct { pid_t pid; } native_process;
typedef struct { int fd; } native_pipe;

static void throw_new(JNIEnv *env, const char *cls, const char *message) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, message);
    }
}

static void throw_io(JNIEnv *env, const char *what, int err) {
    char message[512];
    snprintf(message, sizeof message, "%s: error=%d, %s", what, err, strerror(err));
    throw_new(env, "java/io/IOException", message);
}

static char **to_c_strings(JNIEnv *env, jobjectArray array) {
    jsize n = array == NULL ? 0 : (*env)->GetArrayLength(env, array);
    char **result = calloc((size_t) n + 1, sizeof(char *));
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, array, i);
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        result[i] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
        (*env)->DeleteLocalRef(env, s);
    }
    return result;
}

static void free_c_strings(char **strings) {
    for (char **p = strings; *p != NULL; p++) {
        free(*p);
    }
    free(strings);
}

static void set_pipe(JNIEnv *env, jobject io_pipe, int fd) {
    native_pipe *p = malloc(sizeof *p);
    p->fd = fd;
    jclass c = (*env)->GetObjectClass(env, io_pipe);
    jfieldID field = (*env)->GetFieldID(env, c, "fPtr", "J");
    (*env)->SetLongField(env, io_pipe, field, (jlong) (intptr_t) p);
}

JNIEXPORT jlong JNICALL Java_com_mathworks_toolbox_distcomp_process_ProcessImpl_nativeStart(
        JNIEnv *env, jclass cls, jobjectArray cmdarray, jstring directory, jobjectArray keys,
        jobjectArray values, jboolean redirect_error_stream, jobject input_pipe, jobject error_pipe,
        jobject output_pipe, jstring username, jstring password) {
    (void) cls;
    (void) password;
    if (username != NULL) {
        throw_new(env, "com/mathworks/toolbox/distcomp/process/InvalidUserOrPasswordException",
                  "Starting a process as another user is not supported on this platform.");
        return 0;
    }
    char **argv = to_c_strings(env, cmdarray);
    char **key_strings = to_c_strings(env, keys);
    char **value_strings = to_c_strings(env, values);
    jsize n_env = keys == NULL ? 0 : (*env)->GetArrayLength(env, keys);
    char **envp = calloc((size_t) n_env + 1, sizeof(char *));
    for (jsize i = 0; i < n_env; i++) {
        if (asprintf(&envp[i], "%s=%s", key_strings[i], value_strings[i]) < 0) {
            envp[i] = strdup("");
        }
    }
    const char *dir_chars = (*env)->GetStringUTFChars(env, directory, NULL);
    char *dir = strdup(dir_chars);
    (*env)->ReleaseStringUTFChars(env, directory, dir_chars);

    int out_pipe[2], err_pipe[2], in_pipe[2], fail_pipe[2];
    jlong result = 0;
    if (pipe2(out_pipe, O_CLOEXEC) || pipe2(err_pipe, O_CLOEXEC) || pipe2(in_pipe, O_CLOEXEC)
            || pipe2(fail_pipe, O_CLOEXEC)) {
        throw_io(env, "Cannot create pipes", errno);
        goto done;
    }
    pid_t pid = fork();
    if (pid < 0) {
        throw_io(env, "Cannot fork", errno);
        goto done;
    }
    if (pid == 0) {
        int err = ENOENT;
        if (argv[0] == NULL) {
            /* an empty command fails as a program that is not there */
        } else if (chdir(dir) != 0) {
            err = errno;
        } else {
            dup2(in_pipe[0], 0);
            dup2(out_pipe[1], 1);
            dup2(redirect_error_stream ? out_pipe[1] : err_pipe[1], 2);
            execvpe(argv[0], argv, envp);
            err = errno;
        }
        if (write(fail_pipe[1], &err, sizeof err) < 0) {
            _exit(127);
        }
        _exit(127);
    }
    close(fail_pipe[1]);
    close(in_pipe[0]);
    close(out_pipe[1]);
    close(err_pipe[1]);
    int child_errno = 0;
    ssize_t got;
    do {
        got = read(fail_pipe[0], &child_errno, sizeof child_errno);
    } while (got < 0 && errno == EINTR);
    close(fail_pipe[0]);
    if (got == (ssize_t) sizeof child_errno) {
        waitpid(pid, NULL, 0);
        close(in_pipe[1]);
        close(out_pipe[0]);
        close(err_pipe[0]);
        char what[1024];
        snprintf(what, sizeof what, "Cannot run program \"%s\" (in directory \"%s\")", argv[0] != NULL ? argv[0] : "", dir);
        throw_io(env, what, child_errno);
        goto done;
    }
    set_pipe(env, input_pipe, out_pipe[0]);
    set_pipe(env, error_pipe, err_pipe[0]);
    set_pipe(env, output_pipe, in_pipe[1]);
    native_process *process = malloc(sizeof *process);
    process->pid = pid;
    result = (jlong) (intptr_t) process;
done:
    free(dir);
    free_c_strings(argv);
    free_c_strings(key_strings);
    free_c_strings(value_strings);
    free_c_strings(envp);
    return result;
}

JNIEXPORT jint JNICALL Java_com_mathworks_toolbox_distcomp_process_ProcessImpl_nativeWaitFor(
        JNIEnv *env, jclass cls, jlong address) {
    (void) env;
    (void) cls;
    native_process *process = (native_process *) (intptr_t) address;
    int status;
    while (waitpid(process->pid, &status, 0) < 0) {
        if (errno != EINTR) {
            return -1;
        }
    }
    return WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_distcomp_process_ProcessImpl_nativeTerminate(
        JNIEnv *env, jclass cls, jlong address) {
    (void) env;
    (void) cls;
    kill(((native_process *) (intptr_t) address)->pid, SIGTERM);
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_distcomp_process_ProcessImpl_nativeKill(
        JNIEnv *env, jclass cls, jlong address) {
    (void) env;
    (void) cls;
    kill(((native_process *) (intptr_t) address)->pid, SIGKILL);
}

JNIEXPORT jlong JNICALL Java_com_mathworks_toolbox_distcomp_process_ProcessImpl_nativeFinalize(
        JNIEnv *env, jclass cls, jlong address) {
    (void) env;
    (void) cls;
    free((native_process *) (intptr_t) address);
    return 0;
}

static int pipe_fd(jlong address) {
    return ((native_pipe *) (intptr_t) address)->fd;
}

static jint read_some(JNIEnv *env, jlong address, void *buffer, size_t length) {
    ssize_t n;
    do {
        n = read(pipe_fd(address), buffer, length);
    } while (n < 0 && errno == EINTR);
    if (n < 0) {
        throw_io(env, "Read from pipe failed", errno);
        return -1;
    }
    return n == 0 ? -1 : (jint) n;
}

static void write_all(JNIEnv *env, jlong address, const char *buffer, size_t length) {
    while (length > 0) {
        ssize_t n = write(pipe_fd(address), buffer, length);
        if (n < 0) {
            if (errno == EINTR) {
                continue;
            }
            throw_io(env, "Write to pipe failed", errno);
            return;
        }
        buffer += n;
        length -= (size_t) n;
    }
}

JNIEXPORT jint JNICALL Java_com_mathworks_toolbox_distcomp_process_IoPipe_nativeReadNextByte(
        JNIEnv *env, jclass cls, jlong address) {
    (void) cls;
    unsigned char b;
    jint n = read_some(env, address, &b, 1);
    return n < 0 ? -1 : (jint) b;
}

JNIEXPORT jint JNICALL Java_com_mathworks_toolbox_distcomp_process_IoPipe_nativeReadByteArray(
        JNIEnv *env, jclass cls, jlong address, jbyteArray array, jint offset, jint length) {
    (void) cls;
    if (length == 0) {
        return 0;
    }
    char buffer[8192];
    jint n = read_some(env, address, buffer, length < (jint) sizeof buffer ? (size_t) length : sizeof buffer);
    if (n > 0) {
        (*env)->SetByteArrayRegion(env, array, offset, n, (const jbyte *) buffer);
    }
    return n;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_distcomp_process_IoPipe_nativeWriteByte(
        JNIEnv *env, jclass cls, jlong address, jbyte b) {
    (void) cls;
    write_all(env, address, (const char *) &b, 1);
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_distcomp_process_IoPipe_nativeWriteByteArray(
        JNIEnv *env, jclass cls, jlong address, jbyteArray array, jint offset, jint length) {
    (void) cls;
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    write_all(env, address, (const char *) bytes + offset, (size_t) length);
    (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_distcomp_process_IoPipe_nativeFlush(
        JNIEnv *env, jclass cls, jlong address) {
    (void) env;
    (void) cls;
    (void) address;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_distcomp_process_IoPipe_nativeClose(
        JNIEnv *env, jclass cls, jlong address) {
    (void) env;
    (void) cls;
    native_pipe *p = (native_pipe *) (intptr_t) address;
    if (p->fd >= 0) {
        close(p->fd);
        p->fd = -1;
    }
}

JNIEXPORT jlong JNICALL Java_com_mathworks_toolbox_distcomp_process_IoPipe_nativeFinalize(
        JNIEnv *env, jclass cls, jlong address) {
    (void) env;
    (void) cls;
    native_pipe *p = (native_pipe *) (intptr_t) address;
    if (p != NULL) {
        if (p->fd >= 0) {
            close(p->fd);
        }
        free(p);
    }
    return 0;
}
