/*
 * Picks the first email implementation that reports itself available. It first tries the types in
 * ApplicationDefaults.supportedEmailTypes in list order, then every remaining EmailType in
 * declaration order; null is returned when none is available. Each candidate is a fresh instance,
 * and the Outlook variant is created by reflection, so a load failure just makes it unavailable.
 */
package com.garnelor.kross.email;

import com.garnelor.kross.core.ApplicationDefaults;
import com.garnelor.kross.core.types.EmailType;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailImplementationFactory {
    
     public static EmailImplementation getAvailableImplementation() {
        EmailImplementation implementation = null;

        List supportedEmailTypes = ApplicationDefaults.supportedEmailTypes;

        for( Iterator it = supportedEmailTypes.iterator(); it.hasNext(); ) {
            EmailType emailType = (EmailType) it.next();

            implementation = createImplementation( emailType );

            if( implementation != null && implementation.isAvailable() ) {
                break;
            }

            // Reset so that an unavailable candidate from the last iteration is not returned when
            // the list runs out.
            implementation = null;
        }

        if( implementation == null ) {
            EmailType[] types = EmailType.values();

            for( int i = 0, n = types.length; i < n; i++ ) {
                EmailType current = types[i];

                // Types already tried in the first pass are skipped here.
                if( supportedEmailTypes.contains( current ) == false ) {
                    implementation = createImplementation( current );

                    if( implementation != null && implementation.isAvailable() ) {
                        break;
                    }

                    implementation = null;
                }
            }
        }

        return implementation;
    }

    private static EmailImplementation createImplementation( EmailType type ) {

        // Any type other than these three falls through to null and is treated as unavailable.
        if( type == EmailType.DESKTOP ) {
            return new DesktopEmailImplementation();
        } else if( type == EmailType.MAPI ) {
            return new MapiEmailImplementation();
        } else if( type == EmailType.OUTLOOK_OLE ) {
            // Loaded by name, e.g. "com.garnelor.kross.email." + class name. Any failure to create
            // it is logged and treated as unavailable.
            try {
                String canonicalName = EmailImplementationFactory.class.getCanonicalName();
                // The +1 keeps the trailing dot, so the class name can be appended directly.
                String packageName = canonicalName.substring( 0, canonicalName.lastIndexOf( '.' ) + 1 );

                return (EmailImplementation) Class.forName( packageName + "OutlookOLEMailImplementation" ).newInstance();
            } catch( Exception x ) {
                Logger logger = LoggerFactory.getLogger( EmailImplementationFactory.class );
                logger.error( "could not create instance of 'OutlookOLEMailImplementation'", x );
            }
        }

        return null;
    }

}
