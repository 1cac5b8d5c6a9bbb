package games.my.mrgs.internal.integration;

/**
 * What a module records for the SDK's integration check. Each type has one instance, made by
 * MRGSIntegrationCheck.
 */
public interface DiagnosticInfo {
}
