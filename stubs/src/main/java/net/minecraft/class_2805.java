// Stand-in for Minecraft's net.minecraft.network.packet.c2s.play.RequestCommandCompletionsC2SPacket (plain, see README).
package net.minecraft;

/**
 * Has no getters, unlike Minecraft's packet, which exposes both fields.
 */
public class class_2805 implements class_2596<class_2792> {
	private final int completionId;
	private final String partialCommand;

	public class_2805(int completionId, String partialCommand) {
		this.completionId = completionId;
		this.partialCommand = partialCommand;
	}

	@Override
	public String toString() { return "RequestCommandCompletions id=" + completionId + " command=" + partialCommand; }
}
