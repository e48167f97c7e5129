import {applyTheme as _applyTheme} from 'generated/theme-lujp-theme.generated.js';
export const applyTheme = _applyTheme;
