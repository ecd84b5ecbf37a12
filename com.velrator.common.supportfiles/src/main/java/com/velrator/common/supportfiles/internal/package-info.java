@NonNullByDefault
package com.velrator.common.supportfiles.internal;

import org.eclipse.jdt.annotation.NonNullByDefault;
