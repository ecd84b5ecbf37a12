@NonNullByDefault
package com.velrator.common.supportfiles.internal.utils;

import org.eclipse.jdt.annotation.NonNullByDefault;
