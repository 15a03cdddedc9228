/*
 * Rebuilds the view model's state and pushes it into uiState whenever it receives a value.
 */
package unnamed;

import java.util.function.Consumer;

public final class UpdateNotifier implements Consumer {
    public SettingsViewModel viewModel;
    /**
     * Both kinds act the same, so this value doesn't change the behavior.
     */
    public final byte kind;

    public UpdateNotifier(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object o) {
        byte kind = this.kind;
        // viewModel must be set before accept runs. The accepted value itself is never read.
        SettingsViewModel viewModel = this.viewModel;
        switch (kind) {
            case 0:
                {
                    viewModel.uiState.update(viewModel.buildState());
                    return;
                }
            default:
                {
                    viewModel.uiState.update(viewModel.buildState());
                    return;
                }
        }
    }
}
