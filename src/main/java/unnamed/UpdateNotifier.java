/*
 * Rebuilds the view model's state and pushes it into uiState whenever it receives a value.
 */
package unnamed;

import java.util.function.Consumer;

public final class UpdateNotifier implements Consumer {
    public SyncStateHolder viewModel;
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
        SyncStateHolder viewModel = this.viewModel;
        switch (kind) {
            case 0:
                {
                    viewModel.uiState.setValue(viewModel.buildUiState());
                    return;
                }
            default:
                {
                    viewModel.uiState.setValue(viewModel.buildUiState());
                    return;
                }
        }
    }
}
