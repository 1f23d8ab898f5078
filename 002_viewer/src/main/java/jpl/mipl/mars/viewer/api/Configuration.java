package jpl.mipl.mars.viewer.api;

/**
 * Shared configuration property names of the viewers; applications add their own.
 */
public interface Configuration
{
}
