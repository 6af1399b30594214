/*
 * Builds, on first access, a tree of every registered sound id split at dots, with one node per
 * namespace-qualified prefix. root(), allNodes() and find() all build lazily under the class lock
 * and then share the same tree, flat list and key index. Children are kept sorted by key through
 * TreeMap, while the flat list follows registry order. A node can both end a sound and have
 * children.
 */
package de.fenrilio.drophider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Baut aus allen registrierten Sounds einen Baum nach Name-Segmenten:
 * "entity.player.hurt" → entity ▸ player ▸ hurt. Inner-Elemente tragen nur
 * Sounds, die exakt an diesem Pfad enden.
 */
public final class SoundTree {

    /**
     * Keys include the namespace, so "a:x" and "b:x" become separate children of the root.
     */
    public static final class Node {
        public final String key;             // eindeutig: "namespace:seg.seg"
        public final String namespace;
        public final List<String> segments;
        public final Map<String, Node> children = new TreeMap<>();
        public class_2960 soundId;           // gesetzt, wenn ein Sound exakt hier endet

        Node(String key, String namespace, List<String> segments) {
            this.key = key;
            this.namespace = namespace;
            this.segments = segments;
        }

        /**
         * Leaf here means a sound ends at this node, not that it has no children: registering both
         * "x.y" and "x.y.z" makes "ns:x.y" a leaf with a child.
         */
        public boolean isLeaf() {
            return soundId != null;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        /**
         * Only the root has no segments and yields an empty string.
         */
        public String lastSegment() {
            return segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        }
    }

    /**
     * These three are assigned together in build() and stay null until then, which is what root()
     * tests.
     */
    private static Node root;
    private static List<Node> all;
    private static Map<String, Node> byKey;

    private SoundTree() {
    }

    public static synchronized Node root() {
        if (root == null) build();
        return root;
    }

    public static synchronized List<Node> allNodes() {
        root();
        return all;
    }

    public static synchronized Node find(String key) {
        root();
        return byKey.get(key);
    }

    private static void build() {
        root = new Node("", "", List.of());
        all = new ArrayList<>();
        byKey = new HashMap<>();
        for (class_2960 id : class_7923.field_41172.method_10235()) {
            String ns = id.method_12836();
            // The path is split at literal dots (the regex escapes the dot), so
            // "entity.player.hurt" yields three segments.
            String[] segs = id.method_12832().split("\\.");
            Node cur = root;
            for (int i = 0; i < segs.length; i++) {
                // Each node gets its own fresh prefix list; for "entity.player.hurt" at i = 1 it
                // is [entity, player] with key "ns:entity.player".
                List<String> prefix = new ArrayList<>(List.of(segs).subList(0, i + 1));
                String key = ns + ":" + String.join(".", prefix);
                Node child = cur.children.get(key);
                if (child == null) {
                    child = new Node(key, ns, prefix);
                    cur.children.put(key, child);
                    byKey.put(key, child);
                    all.add(child);
                }
                cur = child;
            }
            // Only the last node of the path gets the id; intermediate nodes keep null unless
            // another sound ends exactly there.
            cur.soundId = id;
        }
    }
}
