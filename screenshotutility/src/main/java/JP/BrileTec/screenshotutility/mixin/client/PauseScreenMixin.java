/*
 * Adds an icon button to the game's pause menu that opens the mod's screenshot gallery, injected
 * after the pause screen finishes building its own widgets.
 */
package JP.BrileTec.screenshotutility.mixin.client;

import JP.BrileTec.screenshotutility.ScreenshotUtilityClient;
import JP.BrileTec.screenshotutility.gui.ModernActionButton;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {
    /**
     * Screen has no no-argument constructor, so extending it requires this one.
     */
    protected PauseScreenMixin(Component title) {
        super(title);
    }

    /**
     * Bound to the pause screen's own method, so its result reflects that screen's state.
     */
    @Shadow
    public abstract boolean showsPauseMenu();

    /**
     * Injecting at the tail means the vanilla buttons already exist when this one is added.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void screenshotutility$addGalleryButton(CallbackInfo ci) {
        // Adds nothing when the pause screen is shown without its menu.
        if (!this.showsPauseMenu()) {
            return;
        }

        int buttonWidth = 22;
        // The button sits right of the centered vanilla buttons. For example, 854×480 gives x =
        // 427 + 106 = 533 and y = 120 + 8 = 128.
        int buttonX = this.width / 2 + 106;
        int buttonY = this.height / 4 + 8;

        // The click handler passes this pause screen to openGallery.
        ModernActionButton iconButton = ModernActionButton.iconButton(
            buttonX,
            buttonY,
            buttonWidth,
            Component.translatable("button.screenshotutility.open_gallery"),
            button -> ScreenshotUtilityClient.openGallery(this)
        );
        // The tooltip reuses the button's label key.
        iconButton.setTooltip(Tooltip.create(Component.translatable("button.screenshotutility.open_gallery")));
        // Registering the widget makes it both drawn and able to receive clicks.
        this.addRenderableWidget(iconButton);
    }
}
