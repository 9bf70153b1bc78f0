/*
 * Extends the title screen's init to place a square gallery icon button in the top-right corner.
 * Clicking it calls openGallery with the title screen as the argument.
 */
package JP.BrileTec.screenshotutility.mixin.client;

import JP.BrileTec.screenshotutility.ScreenshotUtilityClient;
import JP.BrileTec.screenshotutility.gui.ModernActionButton;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin extends Screen {
    /**
     * The constructor only exists so the mixin can extend Screen and use width and
     * addRenderableWidget; the mixin itself is never instantiated.
     */
    protected TitleScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void screenshotutility$addGalleryButton(CallbackInfo ci) {
        int size = 22;
        // Right-aligned with an 8-pixel margin: at width 480, x = 480 - 22 - 8 = 450, so the
        // button spans 450 to 472.
        int x = this.width - size - 8;
        int y = 8;

        ModernActionButton iconButton = ModernActionButton.iconButton(
            x,
            y,
            size,
            Component.translatable("button.screenshotutility.open_gallery"),
            button -> ScreenshotUtilityClient.openGallery(this)
        );
        // The tooltip reuses the button's label key, so hovering the icon shows its name.
        iconButton.setTooltip(Tooltip.create(Component.translatable("button.screenshotutility.open_gallery")));
        this.addRenderableWidget(iconButton);
    }
}
