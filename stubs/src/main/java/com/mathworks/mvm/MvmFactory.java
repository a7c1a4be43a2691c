/*
 * Stand-in for the host's factory of language engine instances: this process has one engine, the
 * engine of the current context. A factory made with createFactory makes further engines, each
 * with its own request thread; with a -logfile argument their output goes to that file, else to
 * the standard output.
 */
package com.mathworks.mvm;

import com.mathworks.mvm.context.MvmContext;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public final class MvmFactory {

    /** The kinds of engine a factory makes. */
    public enum FactoryType {
        MATLABMVM
    }

    /** The command line arguments of the engines a factory makes. */
    public static final class FactoryOptions {
        private final String[] fArguments;

        public FactoryOptions(final String[] arguments) {
            fArguments = arguments.clone();
        }
    }

    private final FactoryOptions fOptions;
    private final List<MVM> fMvms = new ArrayList<MVM>();

    private MvmFactory(final FactoryOptions options) {
        fOptions = options;
    }

    public static MVM getCurrentMVM() {
        return MvmContext.get();
    }

    public static MvmFactory createFactory(final FactoryType type, final String name, final FactoryOptions options) {
        return new MvmFactory(options);
    }

    public synchronized MVM createMVM() throws IOException {
        final MVM mvm = new MVM(outputWriter());
        fMvms.add(mvm);
        return mvm;
    }

    /** Ends the engines this factory made. */
    public synchronized void terminate() {
        for (final MVM mvm : fMvms) {
            mvm.terminate();
        }
        fMvms.clear();
    }

    private Writer outputWriter() throws IOException {
        final String[] arguments = fOptions.fArguments;
        for (int i = 0; i + 1 < arguments.length; i++) {
            if ("-logfile".equals(arguments[i])) {
                return new FileWriter(arguments[i + 1], true);
            }
        }
        return new OutputStreamWriter(System.out) {
            @Override
            public void close() throws IOException {
                flush();
            }
        };
    }
}
