/**
 * Marks unannotated types in this package as non-null for Eclipse null analysis.
 */
@NonNullByDefault
package com.velrator.common.supportfiles.internal.service;

import org.eclipse.jdt.annotation.NonNullByDefault;
