package handle;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/** androidx.core.graphics.PathParser.PathDataNode: one SVG path command with its numbers. */
public final class PathSegment {
    public final char type;
    public final float[] params;

    public PathSegment(char type, float[] params) {
        this.type = type;
        this.params = params;
    }

    /** Draws the commands into path through PathParser (its node constructor is not public, so they go as path data). */
    public static void apply(PathSegment[] segments, Path path) {
        StringBuilder data = new StringBuilder();
        for (PathSegment segment : segments) {
            data.append(segment.type);
            for (float param : segment.params) data.append(' ').append(param);
            data.append(' ');
        }
        PathParser.PathDataNode.nodesToPath(PathParser.createNodesFromPathData(data.toString()), path);
    }
}
