package com.mathworks.storage.provider.motwsupport;

import com.mathworks.storage.provider.Provider;

/**
 * A provider that tells folder listeners of its changes and whose cached state can be dropped.
 */
public interface ListenableAndInvalidatableProvider extends Provider, ListenableAndInvalidatable
{
}
