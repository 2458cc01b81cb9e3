/* Stand-in for the game's vertex buffer (the game can't be had here): keeps each vertex's screen position and uv. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class BufferBuilder {
    private final List<float[]> vertices = new ArrayList<>();

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        vertices.clear();
    }

    /** vertex: la posición pasa por la matriz de la pose. */
    public BufferBuilder m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f position = matrix.transform(new Vector4f(x, y, z, 1f));
        // Keeps only the transformed x and y and drops z, unlike the game's buffer, which writes
        // all three.
        vertices.add(new float[] {position.x, position.y, 0f, 0f});
        return this;
    }

    /** uv */
    public BufferBuilder m_7421_(float u, float v) {
        float[] vertex = vertices.get(vertices.size() - 1);
        vertex[2] = u;
        vertex[3] = v;
        return this;
    }

    /** endVertex */
    public void m_5752_() {}

    /** end */
    public RenderedBuffer m_231175_() {
        return new RenderedBuffer(List.copyOf(vertices));
    }

    /** Cada vértice: x, y, u, v. */
    public record RenderedBuffer(List<float[]> vertices) {}
}
