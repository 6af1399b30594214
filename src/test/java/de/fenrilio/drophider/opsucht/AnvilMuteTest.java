package de.fenrilio.drophider.opsucht;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.mixin.ClientPacketListenerMixin;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/** J75: cfg muteAnvil drops server sound packets block.anvil.* (the hook on the sound packet). */
class AnvilMuteTest {
	@Test
	void onlyAnvilSoundsAreMutedAndOnlyWhenOn() throws Exception {
		Host.get();
		boolean was = DropHiderConfig.muteAnvil;
		try {
			DropHiderConfig.muteAnvil = true;
			assertEquals(true, cancelled("block.anvil.land"));
			assertEquals(false, cancelled("block.note_block.pling"));
			DropHiderConfig.muteAnvil = false;
			assertEquals(false, cancelled("block.anvil.land"));
		} finally {
			DropHiderConfig.muteAnvil = was;
		}
	}

	private static boolean cancelled(String sound) throws Exception {
		class_6880<?> entry = class_7923.field_41172.method_10223(class_2960.method_60656(sound)).orElseThrow();
		Method hook = ClientPacketListenerMixin.class.getDeclaredMethod("multimod$muteAnvil", class_2767.class, CallbackInfo.class);
		hook.setAccessible(true);
		CallbackInfo ci = new CallbackInfo("method_11146", true);
		@SuppressWarnings("unchecked")
		class_2767 packet = new class_2767((class_6880<net.minecraft.class_3414>) entry);
		hook.invoke(new ClientPacketListenerMixin() {}, packet, ci);
		return ci.isCancelled();
	}
}
