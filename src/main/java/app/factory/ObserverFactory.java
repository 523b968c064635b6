/*
 * Declares a factory that builds an OpenHelper from a BitMatrixParser.
 */
package app.factory;

import app.matrix.BitMatrixParser;

public interface ObserverFactory {
    OpenHelper create(BitMatrixParser parser);
}
