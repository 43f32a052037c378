// Stand-in for the game's text hover actions.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {}

    record ShowEntity(EntityTooltipInfo entity) implements HoverEvent {}

    /** The entity a hover shows. */
    class EntityTooltipInfo {
        public final java.util.UUID uuid;
        public final java.util.Optional<Component> name;

        public EntityTooltipInfo(java.util.UUID uuid, java.util.Optional<Component> name) {
            this.uuid = uuid;
            this.name = name;
        }
    }
}
