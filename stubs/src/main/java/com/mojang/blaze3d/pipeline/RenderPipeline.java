// Stand-in for Blaze3D's RenderPipeline: a name only; the stand-in GuiGraphics draws plainly.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {}
