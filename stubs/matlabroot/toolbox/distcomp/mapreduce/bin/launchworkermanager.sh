#!/bin/sh
# Stand-in for the cluster installation's launcher of the worker pool manager. Arguments: name,
# required version, engine flag, log folder. It starts WorkerPoolManagerServer in the background,
# in the current folder, with the Java, options, class path and library path that
# WorkerPoolManagerFactory sets (the java on the PATH if JAVA_HOME has none), and returns once the
# server's endpoint is there or after ten seconds.
java="$JAVA_HOME/bin/java"
[ -x "$java" ] || java=java
mkdir -p "$4"
nohup "$java" $ML_JAVA_OPTIONS -Djava.library.path="$ML_JAVA_LIBRARYPATH" -cp "$ML_JAVA_CLASSPATH" \
    com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerServer "$@" >> "$4/$1.out" 2>&1 &
i=0
while [ ! -S "$1/endpoint" ] && [ $i -lt 100 ]; do
    sleep 0.1
    i=$((i + 1))
done
